/*
 * Turns a recognised character, given the text before it, into output strings.
 */
package me.sinu.thulika.entity;

public interface LanguageProcessor {

	public String getEngineName();

	public String getFontName();

	public String getStack();

	public String[] process(String previous, CharData letter);
}
