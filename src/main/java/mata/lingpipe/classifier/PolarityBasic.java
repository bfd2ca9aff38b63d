package mata.lingpipe.classifier;

import java.io.File;

import com.aliasi.classify.BaseClassifier;
import com.aliasi.util.AbstractExternalizable;

/**
 * Classifies a short text with a compiled LingPipe classifier read from a model file; the news
 * crawler uses it to tell a user name's gender ("male" or "female").
 */
public class PolarityBasic {

	private String m_text = null;
	private String m_modelPath = null;

	/**
	 * args[0] is the text, args[1] the path of the compiled model.
	 */
	public PolarityBasic(String[] args) {
		m_text = args[0];
		m_modelPath = args[1];
	}

	/**
	 * The best category the model gives the text.
	 */
	@SuppressWarnings("unchecked")
	public String evaluateSentence() throws Exception {
		BaseClassifier<CharSequence> classifier =
				(BaseClassifier<CharSequence>) AbstractExternalizable.readObject(new File(m_modelPath));
		return classifier.classify(m_text).bestCategory();
	}
}
