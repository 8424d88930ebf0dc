package com.dratetro.workgroup.abplugins.metadata;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Accepts a node whose name and nearest ancestors match a '/'-separated path. For "a/b/c", it
 * accepts a <c> whose parent is <b> whose parent is <a>. Ancestors above <a> are not checked.
 */
public class NameNodeFilter implements NodeFilter {

	// node name
	String fName;
	// matching flag
	boolean fMatch = true;
	
	// Parsed name list
	ArrayList tokens = new ArrayList();
	
	// Constructors

	NameNodeFilter(String name) { 
		setName(name); 
	}
	
	/**
	 * Splits on every '/' and keeps empty pieces. "a//b" gives "a", "", "b", and "/a" gives "",
	 * "a". The list always ends up with at least one token.
	 */
	private void tokenize() {
		int index=0, current = 0;
		
		current = fName.indexOf("/", index);
		while( current != -1 )
		{
			String token = fName.substring(index,current);
			tokens.add(token);
			index = current+1;
			current = fName.indexOf("/", index);
		}
		String token = fName.substring(index);
		tokens.add(token);
	}

	public void setName(String name) { 
		fName = name;
		// Clearing first stops tokens from an earlier name piling up.
		tokens.clear();
		tokenize();
	}
	public String getName() { return fName; }

	// Property access methods
	public void setMatch(boolean match) { fMatch = match; }
	public boolean getMatch() { return fMatch; }

	/**
	 * index walks the tokens backwards, one ancestor per step. A value below zero means every
	 * token matched. Running out of parents first rejects the node.
	 */
	public short acceptParentNode(Node node, int index)
	{
		if( index >= 0 ) {
			String token = (String)tokens.get(index);
			
			Node parent = node.getParentNode();
			if( parent != null ) {				
				if( token.equals(parent.getNodeName()) ) {
					return acceptParentNode(parent, index-1);
				}
			} else {
				return NodeFilter.FILTER_REJECT;
			}
		} else {
			return NodeFilter.FILTER_ACCEPT;
		}
		return NodeFilter.FILTER_REJECT;
	}
	
	// Public Methods
	
	/**
	 * Accepts a node whose name and ancestor names match the slash-separated
	 * path given as the filter name.
	 * @param node The node to check.
	 * @return FILTER_ACCEPT if the path matches, FILTER_REJECT otherwise.
	 * @see org.w3c.dom.traversal.NodeFilter#acceptNode(org.w3c.dom.Node)
	 */
	public short acceptNode(Node node) {

		// Test whether this is what we're looking for
		int index = tokens.size()-1;
		// tokenize always leaves at least one token, so index is never negative here.
		String token = (String)tokens.get(index);
		if( node.getNodeName().equals(token) ) {
			return acceptParentNode(node, index-1);
		}
		return NodeFilter.FILTER_REJECT; 	
	}
}
