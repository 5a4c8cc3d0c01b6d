/*
 * Lists element kinds with the two-character codes that lead each serialized element. fromCode
 * maps a code back to its type and returns null for an unknown code.
 */
package org.peltevia.document.element;

public enum ElementType {
	
	TEXTWORD("A0"), BREAKLINE("A2"), SPACE("A3"), HANDWRITEWORD_A6("A6"), NONE("NE");

	private String code;

	private ElementType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public static ElementType fromCode(String code) {
		for (ElementType type : ElementType.values()) {
			if (type.getCode().equals(code)) {
				return type;
			}
		}
		return null;
	}
}
