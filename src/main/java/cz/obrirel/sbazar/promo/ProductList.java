/*
 * Promo made of a header, a logo, an array of product blocks and a footer. The blocks, logo and
 * footer each carry their own click target, and each block adds an image, title, price and detail.
 */
package cz.obrirel.sbazar.promo;

public class ProductList extends BasicPromo {

    public String header;
    public Logo logo;
    public PromoBlock[] blocks;
    public Footer footer;

    public static class PromoBlock {

        public String image;
        public String click;
        public String detail;
        public String title;
        public String price;
    }

    public static class Footer {
        public String text;
        public String click;
    }

    public static class Logo {

        public String image;
        public String click;
    }


}
