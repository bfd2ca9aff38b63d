package com.ibm.es.wc.ds;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ClassTrie supports storing any type of Object. It is intended to implement
 * hierarchical class-based configuration and other class-keyed data storage.
 * Classes are key in their fully qualified names. For each node in the Trie,
 * elements corresponds to class names. For example, a leaf of "foo.bar.Baz"
 * could have three nodes, in the Trie: "foo", "bar", and "Baz". This means that
 * subtrees of the same package (the trailing element removed from a FQDN) might
 * have children or be in the Trie.
 * 
 */
public class ClassTrie {
	private class Node {

		/**
		 * Returns the value that is most specific and applicable to the FQDN.
		 * For example, suppose these values are inserted into the Trie, in the
		 * order there are listed. <br>
		 * <br>
		 * <pre>
		 *   com.ibm.*=sev   // 1
		 *   com=val         // 2
		 *   com.ibm.es.wc.log.LogSev=sev0   // 3
		 *   com.ibm.es.wc.log=sev1          // 4
		 *  </pre>
		 * 
		 * <br>
		 * . Then
		 * <p>
		 * getValue("com.ibm.es.wc.log.LogSev")       -> sev0 <br>
		 * getValue("com.ibm.es.wc.log.foo")          -> sev1 <br>
		 * getValue("com.ibm.es.wc.foo")              -> sev  <br>
		 * getValue("com.ibm.foo")                    -> sev  <br>
		 * getValue("com.ibm.es.wc.log.LogSev.illega")-> sev0 <br>
		 * getValue("com.ibm.es")                     -> sev  <br>
		 * </p>
		 * 
		 * <p>
		 * Exact elements are tried before wildcards. A wildcard element
		 * matches a single element only. If several wildcards at the same
		 * level match, the first inserted one that yields a value wins.
		 * 
		 */
		public Object getValue(String[] elts, int index) {
			// All elements consumed: this node's own value, possibly null.
			if (index >= elts.length) {
				return m_value;
			}

			Object wm = null;
			String elt = elts[index];

			// check fqdns first
			Node n = null;
			synchronized (m_kids) {
				n = (Node) m_kids.get(elt);
			}
			// The exact child wins only if it yields a non-null value. Otherwise wildcards are
			// tried, then this node's own value. This is how "com.ibm.es" falls back up to a
			// wildcard or parent value.
			if (n != null) { // an exact element
				Object wc = n.getValue(elts, index + 1);
				if (wc != null) {
					return wc;
				}
			}

			if (m_wc != null) {
				for (int i = 0, size = m_wc.size(); i < size; i++) {
					// check all wildcards
					Node wcnode = (Node) m_wc.get(i);
					if (wcnode.m_pat.matches(elt)) {
						Object wc = wcnode.getValue(elts, index + 1);
						if (wc != null) {
							return wc;
						}
					}
				}
			}
			return m_value;
		}

		/**
		 * Stores val at the node for the elements from i on, creating missing
		 * nodes along the way. Wildcard elements are also recorded in m_wc.
		 */
		public void insert(String[] elts, int i, Object val) {
			if (i >= elts.length) { // last element
				m_value = val;
				return;
			}

			// elt is not last one.
			String elt = elts[i];
			Node n = null;
			synchronized (m_kids) {
				n = (Node) m_kids.get(elt);

				// create child
				if (n == null) {
					// A wildcard element is also stored in m_kids under its pattern text. An exact
					// lookup of a name containing '*' is blocked in ClassTrie.getValue.
					m_kids.put(elt, n = new Node());
					if (elt.indexOf('*') >= 0) {
						if (m_wc == null) {
							m_wc = new ArrayList(4);
						}
						// This runs only when the child is new, so each pattern text appears in
						// m_wc once. Lookup tries wildcards in insertion order.
						m_wc.add(n); // already created, no dup
						n.m_pat = new SimpleWCPat(elt);
					}
				}
			}
			// The recursion runs outside the lock, and each node locks only its own m_kids.
			n.insert(elts, i + 1, val); // auto instantiates next level
		}

		/**
		 * Removes the node of the last element, together with its subtree.
		 * Parents created implicitly on insertion are not removed: if x.y.z
		 * is inserted, then x, x.y and x.y.z exist in the Trie; if x.y.z is
		 * deleted, then x.y and x will stay in the Trie.
		 */
		public void remove(String[] elts, int index) {
			String elt = elts[index];
			synchronized (m_kids) {
				// remains at end, rm
				if (index + 1 >= elts.length) {
					// The whole subtree under elt goes, including values under deeper keys.
					m_kids.remove(elt); // won't remove the instantly added
										// non-populated parents.
					// if wild card was removed, need to remove wildcard's ID
					if (elt.indexOf('*') >= 0) {
						// m_wc is read and changed under the m_kids lock. getValue iterates m_wc
						// without it.
						int sz = (m_wc == null) ? 0 : m_wc.size();
						for (int i = 0; i < sz; i++) {
							Node cur = (Node) m_wc.get(i);
							if (cur.m_pat.originalString().equals(elt)) {
								m_wc.remove(i);
								break;
							}
						}
					}
				} else {
					Node n = (Node) m_kids.get(elt);
					// A missing intermediate element makes the remove a no-op.
					if (n != null) { // missing path, nothing to remove
						n.remove(elts, index + 1);
					}
				}
			}
		}

		private HashMap m_kids = new HashMap(4);

		private ArrayList m_wc; // wildcard list

		private Object m_value;

		private SimpleWCPat m_pat;
	}

	public ClassTrie() {
	}

	public void insert(String fqdn, Object value) {

		// Null or blank names are ignored.
		if (fqdn == null || fqdn.trim().length() == 0) {
			return;
		}

		// The -1 limit keeps trailing empty elements, so "a.b." is rejected rather than treated as
		// "a.b".
		String[] elts = fqdn.split("\\.", -1);
		for (int i = 0; i < elts.length; i++) {
			if (elts[i] == null || elts[i].length() == 0) {
				throw new IllegalArgumentException("invalid FQDN " + fqdn);
			}
		}
		m_tree.insert(elts, 0, value);
	}

	/**
	 * Removes the entry for fqdn, together with its subtree. A wildcard
	 * entry is removed by its exact pattern text.
	 */
	public void remove(String fqdn) {
		if (fqdn == null || fqdn.trim().length() == 0) {
			return;
		}

		String[] elts = fqdn.split("\\.", -1);
		for (int i = 0; i < elts.length; i++) {
			if (elts[i] == null || elts[i].length() == 0) {
				throw new IllegalArgumentException("invalid FQDN " + fqdn);
			}
		}
		m_tree.remove(elts, 0);
	}

	public Object getValue(String fqdn) {
		if (fqdn == null || fqdn.trim().length() == 0) {
			return null;
		}

		String[] elts = fqdn.split("\\.", -1);
		for (int i = 0; i < elts.length; i++) {
			// A query may not contain '*'. Patterns are only matched against, never looked up.
			if (elts[i] == null || elts[i].length() == 0
					|| elts[i].indexOf('*') >= 0) {
				throw new IllegalArgumentException("invalid FQDN " + fqdn);
			}
		}
		return m_tree.getValue(elts, 0);
	}

	private Node m_tree;

	{
		m_tree = new Node();
	}

	public static void main(String args[]) {
		try {
			ClassTrie ct3 = new ClassTrie();
			ct3.insert("com.ibm.es.wc.ds.ClassTrie", "foo");
			ct3.insert("com.ibm.es.wc.log.*", "bar");
			ct3.insert("*", "aces");

			System.out.println("Expect foo: " + ct3.getValue("com.ibm.es.wc.ds.ClassTrie"));
			System.out.println("Expect aces: " + ct3.getValue("com.ibm.es.wc.ds.ClssTrie"));
			System.out.println("Expect bar: " + ct3.getValue("com.ibm.es.wc.log.WCLLogger"));
			System.out.println("Expect bar: " + ct3.getValue("com.ibm.es.wc.log.W"));
			System.out.println("Expect bar: " + ct3.getValue("com.ibm.es.wc.log.foo"));
			System.out.println("Expect aces: " + ct3.getValue("com.netscape.es.wc.ds.ClassTrie"));
			System.out.println("Expect aces: " + ct3.getValue("com.netscape.es.wc.ds.ClssTrie"));
			System.out.println("Expect aces: " + ct3.getValue("com.netscape.es.wc.log.WCLLogger"));
			System.out.println("Expect aces: " + ct3.getValue("com.netscape.es.wc.log.W"));
			System.out.println("Expect aces: " + ct3.getValue("com.netscape.es.wc.log.foo"));

			ClassTrie ct = new ClassTrie();
			ct.insert("com.ibm.es.wc", "sev");
			ct.insert("com.ibm.es.wc.log", "dbg");
			ct.insert("com.ibm.es.wc.d*", "wrn");
			ct.insert("com.ibm.es.wc.dd*", "ftl");

			System.out.println("Expect sev: " + ct.getValue("com.ibm.es.wc.JC1"));
			System.out.println("Expect dbg: " + ct.getValue("com.ibm.es.wc.log.WCLLogger"));
			System.out.println("Expect sev: " + ct.getValue("com.ibm.es.wc.util.Hash64"));
			System.out.println("Expect wrn: " + ct.getValue("com.ibm.es.wc.ds.ClassTrie"));
			System.out.println("Expect ---: " + ct.getValue("com.ibm.es.tokenizer.Foo"));
			System.out.println("Expect ---: " + ct.getValue("com.ibm.es"));
			System.out.println("Expect wrn " + ct.getValue("com.ibm.es.wc.dx"));
			System.out.println("Expect wrn " + ct.getValue("com.ibm.es.wc.ddx"));

			// After removing "d*", "ddx" still matches "dd*" and "dx" falls back to the parent's
			// "sev".
			ct.remove("com.ibm.es.wc.d*");
			System.out.println("Expect sev " + ct.getValue("com.ibm.es.wc.dx"));
			System.out.println("Expect ftl " + ct.getValue("com.ibm.es.wc.ddx"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
