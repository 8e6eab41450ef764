/*
 * Root promo type, listable through IPublicListAble, carrying an impression URL.
 */
package cz.obrirel.sbazar.promo;

import cz.obrirel.sbazar.adapter.IPublicListAble;

public class BasicPromo implements IPublicListAble {

    public String impressUrl;
}
