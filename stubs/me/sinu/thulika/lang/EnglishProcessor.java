// Stand-in for the Thulika handwriting library's me.sinu.thulika.lang.EnglishProcessor (not
// served): the English language processor. Its engine is the asset engines/english; English
// letters join with nothing, so each letter's output is its own symbol, whatever came before.
package me.sinu.thulika.lang;

import me.sinu.thulika.entity.CharData;
import me.sinu.thulika.entity.Engine;
import me.sinu.thulika.entity.LanguageProcessor;

public class EnglishProcessor implements LanguageProcessor {

	Engine engine;

	public EnglishProcessor(Engine engine) {

		this.engine = engine;
	}

	@Override
	public String getEngineName() {

		return "engines/english";
	}

	@Override
	public String getFontName() {

		return null;
	}

	@Override
	public String getStack() {

		return "";
	}

	@Override
	public String[] process(String previous, CharData letter) {

		return new String[] { letter.getSymbol() };
	}
}
