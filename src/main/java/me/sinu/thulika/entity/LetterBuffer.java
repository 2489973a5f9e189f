/*
 * Holds one pending recognised character with its alternatives and the text before it. The pending
 * character goes to the LanguageProcessor only when a new one arrives, the buffer is flushed, or a
 * replacement is chosen.
 */
package me.sinu.thulika.entity;

public class LetterBuffer {

	CharData[] alter;
	CharData letter;
	String previous;
	LanguageProcessor processor;

	public LetterBuffer(LanguageProcessor processor) {

		this.processor = processor;
	}

	public String[] emptyBuffer() {

		String[] value = null;

		if (letter != null) {

			value = processor.process(previous, letter);

			letter = null;
			alter = null;
		}

		return value;
	}

	public CharData[] getSuggestions() {

		return (letter == null ? null : alter);
	}

	public boolean isEmpty() {

		return (letter == null);
	}

	/**
	 * Expects at least one candidate, and the first becomes pending. The text before the new
	 * letter is the last character of the processor's final output string, or the given previous
	 * when nothing was processed or the output was null.
	 */
	public String[] put(final String previous, final CharData[] letter) {

		CharData data = letter[0];

		alter = letter;

		String[] value = null;

		if (this.letter != null) {

			value = processor.process(this.previous, this.letter);

			if (value == null) {

				this.previous = previous;
			}
			else {

				String _value = value[value.length - 1];

				this.previous = "" + _value.charAt(_value.length() - 1);
			}
		}
		else {

			this.previous = previous;
		}

		// set letter after using previous value
		this.letter = data;

		return value;
	}

	/**
	 * Processes the given character in place of the pending one, then clears the buffer; does
	 * nothing when the buffer is empty.
	 */
	public String[] replace(CharData character) {

		String[] value = null;

		if (letter != null) {

			value = processor.process(previous, character);

			letter = null;

			alter = null;
		}

		return value;
	}
}
