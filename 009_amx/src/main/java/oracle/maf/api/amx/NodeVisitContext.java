package oracle.maf.api.amx;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds two node sets. _visit contains the targets. _walk contains the targets plus all their
 * ancestors, so a traversal can descend only along paths that lead to a target. When both are
 * null, every node is visited.
 */
public final class NodeVisitContext<T> {

    /**
     * Visit all nodes of the whole view.
     *
     * @return A newly created instance, visiting all Nodes
     */
    public static NodeVisitContext<Object> visitAll() {
        return new NodeVisitContext<>();
    }

    /**
     * Visit all nodes of the whole view. The returned instance will use the given {@code data} as initial data value.
     *
     * @param data The initial data to use
     * @param <T>  The type of data to be used
     * @return A newly created instance, visiting all Nodes
     */
    public static <T> NodeVisitContext<T> visitAll(final T data) {
        return new NodeVisitContext<>(data, null);
    }

    private Set<Node> _visit;
    private Set<Node> _walk;
    private T         _data;

    public NodeVisitContext() {
        this(null, null);
    }

    /**
     * The given set is copied, so later changes to the caller's set have no effect. An empty set
     * still counts as restricted: isVisitAll() returns false and no node is a target.
     */
    public NodeVisitContext(final T argument, final Set<Node> nodesToVisit) {
        this._data = argument;
        if (nodesToVisit != null) {
            this._visit = new HashSet<>(nodesToVisit);
            this._walk = new HashSet<>(nodesToVisit);
            for (final Node curNode : this._visit) {
                Node parent = curNode.getParent();
                // Stopping at an ancestor that is already present keeps _walk complete. Its own
                // ancestors were either added earlier, or it is a target whose chain gets added in
                // its own loop iteration. Example: for chain A > B > C and targets {C}, _walk
                // becomes {C, B, A}.
                while (parent != null && this._walk.add(parent)) {
                    // whenever adding to the _walk path is false, there is no need to further
                    // walk up to the root
                    parent = parent.getParent();
                }
            }
        }
    }

    /**
     * Check whether we want to walk the whole tree in any case.
     *
     * @return A flag to indicate whether everything needs to be visited or not
     */
    public boolean isVisitAll() {
        // This is true only when no node set was given to the constructor, not when the given set
        // is empty.
        return this._visit == null;
    }

    public T getData() {
        return this._data;
    }

    public void setData(final T data) {
        this._data = data;
    }

    /**
     * The nodes to visit together with all their ancestors.
     *
     * @return A set of Nodes, or {@code null} if all nodes are visited
     */
    public Set<Node> getNodesToWalk() {
        return this._walk;
    }

    /**
     * Get the set of nodes to visit (and these only).
     * May be null, if not specified.
     *
     * @return A set of Nodes to visit
     */
    public Set<Node> getNodesToVisit() {
        return this._visit;
    }
}
