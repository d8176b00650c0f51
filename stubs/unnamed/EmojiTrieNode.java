// Stand-in for androidx.emoji2's MetadataRepo.Node: a node of the code point trie, whose emoji is
// set where a sequence ends. Java like the original, so callers see its fields as platform types.
package unnamed;

import java.util.HashMap;

public final class EmojiTrieNode {
    public HashMap<Integer, EmojiTrieNode> children;
    public EmojiInfo emoji;
}
