/*
 * A simple promo with image and click fields, as a type of its own.
 */
package cz.obrirel.sbazar.promo;

public class Banner extends BasicSimplePromo { }
