/*
 * Depth-first topological ordering over a map from each node to the nodes it depends on. Each node
 * is appended to the result after all of its dependencies.
 */
package app.util.graph;

import java.util.ArrayList;
import java.util.HashSet;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools;

public final class TopologicalSorter<T> {
  public final SimpleArrayMap<T, ArrayList<T>> dependencies = new SimpleArrayMap<>();
  public final ArrayList<T> sorted = new ArrayList<>();
  public final HashSet<T> visiting = new HashSet<>();
  public final Pools.SimplePool<ArrayList<T>> scratch = new Pools.SimplePool<>(10);

  /** Depth-first visit that adds the node after its dependencies; throws on a cycle. */
  public final void visit(T app, ArrayList<T> result, HashSet<T> origin) {
    // Finished nodes are skipped, so a shared dependency appears only once. Reaching a node that
    // is already on the current path in origin means a cycle, as in a→b→a.
    if (result.contains(app)) {
      return;
    }
    if (origin.contains(app)) {
      throw new RuntimeException("This graph contains cyclic dependencies");
    }
    origin.add(app);
    ArrayList<T> outgoing = this.dependencies.getOrDefault(app, null);
    if (outgoing != null) {
      for (int i = 0, size = outgoing.size(); i < size; i++) {
        visit(outgoing.get(i), result, origin);
      }
    }
    origin.remove(app);
    result.add(app);
  }
}
