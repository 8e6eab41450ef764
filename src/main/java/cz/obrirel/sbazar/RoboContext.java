/*
 * Extends the roboguice context with access to its scoped-object map.
 */
package cz.obrirel.sbazar;

import com.google.inject.Key;

import java.util.Map;

public interface RoboContext extends roboguice.util.RoboContext {
	public Map<Key<?>, Object> getScopedObjectMap();
}
