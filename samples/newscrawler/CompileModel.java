// Compiles model.dat, the gender model of the news crawler, from a labelled name list
// (lines "category,name"; "#" starts a comment line): a character 3-gram language-model classifier.
// Run from the project folder:
//   java -cp target/lib/aliasi-lingpipe-4.1.0.jar samples/newscrawler/CompileModel.java \
//        samples/newscrawler/model-names.txt samples/newscrawler/model.dat
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.aliasi.classify.Classification;
import com.aliasi.classify.Classified;
import com.aliasi.classify.DynamicLMClassifier;
import com.aliasi.lm.NGramProcessLM;
import com.aliasi.util.AbstractExternalizable;

public class CompileModel {
	public static void main(String[] args) throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		Set<String> categories = new LinkedHashSet<String>();
		for (String line : Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8)) {
			// Only lines with "#" in the first column are comments. An indented "#" line is read
			// as data.
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			// The limit of 2 keeps any comma inside the name. A line with no comma fails below at
			// row[1].
			String[] row = line.split(",", 2);
			rows.add(row);
			// The set keeps each category once, in first-seen order, and that order is passed to
			// the classifier.
			categories.add(row[0].trim());
		}
		DynamicLMClassifier<NGramProcessLM> classifier =
				DynamicLMClassifier.createNGramProcess(categories.toArray(new String[0]), 3);
		for (String[] row : rows) {
			// Names are trained trimmed and lowercased. 3 is the character n-gram length.
			classifier.handle(new Classified<CharSequence>(row[1].trim().toLowerCase(), new Classification(row[0].trim())));
		}
		AbstractExternalizable.compileTo(classifier, new File(args[1]));
		System.out.println(rows.size() + " names, categories " + categories + " -> " + args[1]);
	}
}
