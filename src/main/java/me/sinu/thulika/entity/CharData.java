/*
 * Holds one recognised symbol with an alignment value and a map from token type to merged symbol,
 * which merge looks up. Ordering, equality and hashing all go through toString, which returns the
 * symbol, so two instances with the same symbol compare equal and hash alike.
 */
package me.sinu.thulika.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CharData implements Serializable, Comparable {

	private static final long serialVersionUID = 2994532794878830103L;

	private int align;
	private String symbol;
	private Map mergeRules = new HashMap(0);

	public CharData() {

	}

	public CharData(final String symbol) {

		setSymbol(symbol);
	}

	public void addToMergeRules(final String tokenType, final String symbol) {

		mergeRules.put(tokenType, symbol);
	}

	/**
	 * Raw Comparable bridge; an argument that is not a CharData throws ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {

		return compareTo((CharData) o);
	}

	public int compareTo(final CharData data) {

		return this.toString().compareTo(data.toString());
	}

	/**
	 * Compares the symbol to the other object's string form, so any object whose toString matches
	 * the symbol counts as equal.
	 */
	@Override
	public boolean equals(Object obj) {

		return getSymbol().equals(obj.toString());
	}

	public int getAlign() {

		return align;
	}

	public Map getMergeRules() {

		return mergeRules;
	}

	public String getSymbol() {

		return symbol;
	}

	@Override
	public int hashCode() {

		return this.toString().hashCode();
	}

	/**
	 * Returns null when no rule exists for the token type.
	 */
	public String merge(final String tokenType) {

		return (String) mergeRules.get(tokenType);
	}

	public void setAlign(int align) {

		this.align = align;
	}

	public void setMergeRules(final Map mergeRules) {

		this.mergeRules = mergeRules;
	}

	public void setSymbol(final String symbol) {

		this.symbol = symbol;
	}

	/**
	 * Display the symbol string representation when displaying this object
	 */
	@Override
	public String toString() {

		return this.symbol;
	}
}
