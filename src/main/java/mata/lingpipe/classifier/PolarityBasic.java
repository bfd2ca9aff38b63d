package mata.lingpipe.classifier;

import java.io.File;

import com.aliasi.classify.BaseClassifier;
import com.aliasi.util.AbstractExternalizable;

/**
 * Classifies a short text with a compiled LingPipe classifier read from a model file; the news
 * crawler uses it to tell a user name's gender ("male" or "female").
 */
public class PolarityBasic {

	private String text = null;
	private String modelPath = null;

	/**
	 * args[0] is the text, args[1] the path of the compiled model.
	 */
	public PolarityBasic(String[] args) {
		// args needs at least two entries.
		text = args[0];
		modelPath = args[1];
	}

	/**
	 * The best category the model gives the text.
	 */
	@SuppressWarnings("unchecked")
	public String evaluateSentence() throws Exception {
		// The model file is read again on every call, so each evaluation pays for loading it.
		BaseClassifier<CharSequence> classifier =
				(BaseClassifier<CharSequence>) AbstractExternalizable.readObject(new File(modelPath));
		return classifier.classify(text).bestCategory();
	}
}
