package unnamed;

final class PathNode {
    // Path finding node in grid coordinates
    short x; // X pos
    short y; // Y pos
    int costFromStart; // Cost from start
    int heuristicCost; // Heuristic to goal
    int totalCost; // Total cost
    int key; // Hash key ((x << 16) | y)
    byte direction; // Sub-cell corner (0-3) in half-grid mode
    byte turn; // Corner of the parent cell this step leaves from
    PathNode parent; // Previous node for path reconstruction
}
