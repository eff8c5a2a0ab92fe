package nodelist;

import community.Node;
import community.NodeHeader;

/**
 * A row of the node list: a header, or a node with its parent node.
 */
public class NodeListItem {

    public NodeHeader header;

    public Node node;

    public Node parent;
}
