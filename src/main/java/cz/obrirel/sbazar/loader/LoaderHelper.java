/*
 * Declares a class whose only member is a static method with an empty body.
 */
package cz.obrirel.sbazar.loader;

public class LoaderHelper {

    public static void test() {
    }

}
