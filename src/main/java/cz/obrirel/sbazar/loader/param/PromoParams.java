/*
 * Loader input that asks for a count of promo items at one of a fixed set of widths.
 */
package cz.obrirel.sbazar.loader.param;

import cz.obrirel.sbazar.loader.base.ILoaderParams;

public class PromoParams implements ILoaderParams {

    private int count;

    private WidthFlag mWidthFlag;

    public PromoParams(WidthFlag widthFlag, int count) {
        mWidthFlag = widthFlag;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public WidthFlag getWidthFlag() {
        return mWidthFlag;
    }

    /**
     * Each constant keeps the width written in its name, so _720.getWidth() returns 720; only
     * these six widths can be requested.
     */
    public enum WidthFlag {

        _240(240),

        _320(320),

        _480(480),

        _540(540),

        _720(720),

        _1080(1080);

        private int width;

        WidthFlag(int width) {
            this.width = width;
        }

        public int getWidth() {
            return width;
        }
    }
}
