package jdaap.gui.components.text.formatted;

import java.awt.Font;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import jdaap.gui.components.text.TextArea;

/**
 * Text area for a JSON document, which formatarConteudo indents.
 */
public class JsonTextField extends TextArea {
	private static final long serialVersionUID = 1L;

	public JsonTextField() {
		super();
		getTextArea().setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		getTextArea().setLineWrap(false);
	}

	/** Rewrites the content indented; content that is no JSON stays as it is. */
	public void formatarConteudo() {
		String text = getValue();
		if (text.trim().isEmpty()) {
			return;
		}
		try {
			setValue(new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(JsonParser.parseString(text)));
		} catch (RuntimeException e) {
			// not JSON: shown as it came
		}
	}
}
