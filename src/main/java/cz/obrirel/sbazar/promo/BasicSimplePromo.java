/*
 * Adds an image and a click target to the base promo.
 */
package cz.obrirel.sbazar.promo;

public class BasicSimplePromo extends BasicPromo {

    public String image;
    public String click;
}
