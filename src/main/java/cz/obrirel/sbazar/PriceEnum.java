/*
 * Kinds of advert price with their display labels. Each ordinal is stored in
 * Advertisement.priceType, so the constant order matters.
 */
package cz.obrirel.sbazar;

public enum PriceEnum {
	CENA (""), ZDARMA("Zdarma"), DOHODOU("Dohodou");

	private String mLabel;

	private PriceEnum(String label) {
		mLabel = label;
	}

	public String getLabel() {
		return mLabel;
	}

	/**
	 * Matches on label; unknown or null names give CENA.
	 */
	public static PriceEnum getByName(String name) {
		PriceEnum type = PriceEnum.CENA;
		for (PriceEnum priceType : PriceEnum.values()) {
			if (priceType.getLabel().equals(name)) {
				type = priceType;
				break;
			}
		}
		return type;
	}
}
