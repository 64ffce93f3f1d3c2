/*
 * Builds a character trie from the added words and returns, for each word in the order it was
 * added, the shortest path that no other added word shares. add walks or extends one node per
 * character, raises a pass-through count on reused nodes, and tags new nodes with the current
 * word's index. It then hangs an empty terminal node for that word. getUniquePrefixes descends
 * from the root and stops at the first node that only one word passed through, or at a terminal.
 */
package com.bradalia.luna.commons;

import java.util.ArrayList;
import java.util.List;

public class PrefixTrie {

    private PrefixNode root;
    private int wordCount;

    public PrefixTrie() {
        root = new PrefixNode();
    }

    private static class PrefixNode {
        private String segment;
        private List<PrefixNode> children;
        private boolean terminal;
        /**
         * count is how many added words pass through this node; index is the word that created it,
         * which is the only word when count is 1.
         */
        private int count;
        private int index;

        private PrefixNode() {
            children = new ArrayList<>();
            segment = "";
            count = 1;
        }

        private PrefixNode(String segment) {
            children = new ArrayList<>();
            this.segment = segment;
            count = 1;
        }
    }

    public void add(String s) {
        PrefixNode currentNode = root;
        int length = s.length();
        for (int i = 0; i < length; i++) {
            String currentLetter = s.substring(i, i + 1);
            boolean found = false;
            PrefixNode next = null;

            for (PrefixNode child : currentNode.children) {
                if (child.segment.equals(currentLetter)) {
                    found = true;
                    next = child;
                    child.count++;
                    break;
                }
            }

            if (!found) {
                PrefixNode nextNode = new PrefixNode(currentLetter);
                currentNode.children.add(nextNode);
                nextNode.index = wordCount;
                next = nextNode;
            }
            currentNode = next;
        }
        // Every added word gets its own terminal, duplicates included, so a word that is a prefix
        // of another still gets a slot.
        PrefixNode lastNode = new PrefixNode();
        lastNode.terminal = true;
        lastNode.index = wordCount;
        wordCount++;
        currentNode.children.add(lastNode);
    }

    public String[] getUniquePrefixes() {
        String[] prefixes = new String[wordCount];
        for (PrefixNode node : root.children) {
            collectPrefixes(prefixes, node, node.segment + "");
        }
        return prefixes;
    }

    /**
     * Descends until a node is reached by a single word (or ends a word) and stores the path so far
     * as that word's prefix.
     */
    private void collectPrefixes(String[] prefixes, PrefixNode currentNode, String stringSoFar) {
        // Example: after adding dog then dot, d and o have count 2 while g and t have count 1,
        // giving [dog, dot]. Adding do then dog gives [do, dog], since do stops at its terminal.
        if (currentNode.terminal || currentNode.count == 1) {
            prefixes[currentNode.index] = stringSoFar;
        } else {
            for (PrefixNode node : currentNode.children) {
                collectPrefixes(prefixes, node, stringSoFar.concat(node.segment));
            }
        }
    }

}
