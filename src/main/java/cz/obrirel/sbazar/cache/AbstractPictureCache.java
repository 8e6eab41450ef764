/*
 * Empty base for picture caches, adding nothing to IPictureCache.
 */
package cz.obrirel.sbazar.cache;

public abstract class AbstractPictureCache implements IPictureCache {

}
