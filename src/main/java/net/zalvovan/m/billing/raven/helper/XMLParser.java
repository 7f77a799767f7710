package net.zalvovan.m.billing.raven.helper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds a tree of tag names from XML; text nodes become leaf Elements whose key is the text.
 */
public class XMLParser {
	public class Element {
		private String key;
		private List<Element> items;

		public Element(String key) {
			this.key = key;
			items = new ArrayList<Element>();
		}

		public void addItem(Element item) {
			items.add(item);
		}

		/**
		 * Depth-first, case-insensitive search that returns the first match, which may be this
		 * element itself.
		 */
		public Element search(String key) {
			if (this.key.equalsIgnoreCase(key)) {
				return this;
			}

			for (Element item : items) {
				Element find = item.search(key);
				if (find != null) { return find; }
			}

			return null;
		}

		public String getKey() {
			return key;
		}

		public int getItemSize() {
			return items.size();
		}

		public List<Element> getItemList() {
			return items;
		}

		/**
		 * The value is the key of the first child, meaning the first text of a text-only element;
		 * whitespace text is stored too, so it may be indentation.
		 */
		public String getValue() {
			if (items.size() == 0) {
				return null;
			}

			return items.get(0).key;
		}
	}

	public Element parse(String xmlString) throws Exception {
		XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
		xmlPullParserFactory.setNamespaceAware(true);

		XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
		xmlPullParser.setInput(new StringReader(xmlString));

		int eventType = xmlPullParser.getEventType();
		String tag = null;
		
		boolean firstTag = true;
		
		Element rootElement = null;
		Element currentElement = null;
		
		// Stack of parent elements of the current element
		List<Element> elementList = null;
		
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_TAG:
				tag = xmlPullParser.getName();

				// The first start tag becomes the root; a document with no tags returns null.
				if (firstTag == true) {
					currentElement = new Element(tag);
					rootElement = currentElement;
					elementList = new ArrayList<Element>();
					firstTag = false;
				} else {
					Element newElement = new Element(tag);
					
					currentElement.addItem(newElement);

					elementList.add(currentElement);
					
					currentElement = newElement;
				}

				break;
			case XmlPullParser.TEXT:
				String text = xmlPullParser.getText();
				
				// Text before the first tag would hit a null currentElement.
				currentElement.addItem(new Element(text));
				
				break;
			case XmlPullParser.END_TAG:
				tag = xmlPullParser.getName();

				// The closing tag name is not checked against the open one; nesting is trusted to
				// the parser. Closing the root leaves the stack empty, so the index stays -1.
				int index = elementList.size() - 1;
				if (index >= 0) {
					currentElement = elementList.get(index);					
					elementList.remove(index);
				}
				break;
			}

			eventType = xmlPullParser.next();
		}

		return rootElement;
	}
}
