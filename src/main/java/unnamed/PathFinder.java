/*
 * Searches a grid for a route from start to goal with an A*-style loop. findPath clears two
 * KeyValueIterator lists and seeds the open list with a start node. It then repeatedly removes the
 * open node with the lowest totalCost, closes it, and lets expandNode add or re-cost its eight
 * neighbours. In half-grid mode the search runs on cells of 2x2 tiles, and each node carries the
 * sub-cell corner it uses. scaleAndNudge turns these nodes back into tiles while the path is
 * rebuilt from parent links. The loop ends at the goal, on an empty open list, or when the Timeout
 * expires.
 */
package unnamed;

import java.util.Vector;

// A* pathfinder operating on the world grid.
// Gives up when the allotted Timeout expires.
public final class PathFinder {
    // Grid dimensions (may differ from map size when half-grid mode is on)
    private short gridWidth;
    /**
     * expandNode skips any neighbour at or beyond gridWidth or gridHeight, so in half-grid mode
     * these bound cells rather than tiles.
     */
    private short gridHeight;
    // Full map dimensions
    private short mapWidth;
    /**
     * scaleAndNudge clamps to these. Each corner test in expandNode runs only when its first tileB
     * lies inside them.
     */
    private short mapHeight;
    /**
     * Fixed for one findPath call. It chooses between the single-tile test and the paired corner
     * tests in expandNode, and decides whether nodes carry corners.
     */
    private boolean useHalfGrid;

    // 8-directional movement deltas
    private static byte[] stepX = {0, -1, -1, -1, 0, 1, 1, 1};
    /**
     * Index dir pairs stepX[dir] with stepY[dir]. Dir 0 is (0,+1), 1 is (-1,+1), 2 is (-1,0), 3 is
     * (-1,-1), 4 is (0,-1), 5 is (+1,-1), 6 is (+1,0) and 7 is (+1,+1). Even dirs are straight
     * moves and odd dirs are diagonal, which is how the corner tests in expandNode are split.
     */
    private static byte[] stepY = {1, 1, 0, -1, -1, -1, 0, 1};

    /**
     * Keyed by (x << 16) | y. findPath scans every entry to take the lowest totalCost, so picking
     * a node takes time linear in the list size.
     */
    private KeyValueIterator openSet;    // open list: key -> PathNode
    /**
     * Holds expanded nodes. expandNode may lower their cost and change their parent, but it never
     * moves them back to openSet.
     */
    private KeyValueIterator closedSet;  // closed list: key -> PathNode

    /**
     * In half-grid mode these are new Points holding halved cell coordinates. Otherwise they are
     * the caller's own Point objects, not copies.
     */
    private Point startPoint;
    private Point goalPoint;

    // Sub-cell corners picked by the last half-grid step check
    private byte turnDirection;
    /**
     * Written only together with diagonalBlocked = true in expandNode, then copied into the
     * neighbour node: turnOffset becomes its direction and turnDirection becomes its turn.
     */
    private byte turnOffset;

    // Octile-style distance heuristic
    private int distance(Point pos) {
        // Weights the larger axis difference by 10 and the smaller by 6. For example, goal (5,2)
        // seen from (1,1) gives dx 4 and dy 1, so 4*10 + 1*6 = 46. Each step in expandNode costs
        // only 1, so this estimate outweighs costFromStart in totalCost.
        int abs = Math.abs(this.goalPoint.x - pos.x);
        int absY = Math.abs(this.goalPoint.y - pos.y);
        if (abs > absY) {
            return (abs * 10) + (absY * 6);
        }
        return (absY * 10) + (abs * 6);
    }

    // Convert a PathNode coordinate to full-size map coordinates
    private void scaleAndNudge(PathNode node) {
        // Overwrites the node's own x and y. It doubles the cell to its lowest-numbered tile, then
        // adds the corner offset: direction 1 adds 1 to y, 2 adds 1 to x, 3 adds 1 to both, and 0
        // adds nothing. For example, cell (3,4) with direction 3 becomes tile (7,9).
        node.x = (short) (node.x << 1);
        node.y = (short) (node.y << 1);
        switch (node.direction) {
            case 1:
                node.y = (short) (node.y + 1);
                break;
            case 2:
                node.x = (short) (node.x + 1);
                break;
            case 3:
                node.x = (short) (node.x + 1);
                node.y = (short) (node.y + 1);
                break;
        }
        // With an odd map size the last cell can map past the edge. For example, mapWidth 9 gives
        // 5 cells, and cell 4 with direction 2 maps to x 9, which is clamped to 8.
        if (node.x >= this.mapWidth) {
            node.x = (short) (this.mapWidth - 1);
        }
        if (node.y >= this.mapHeight) {
            node.y = (short) (this.mapHeight - 1);
        }
    }

    // Same as scaleAndNudge but writes into a provided output point
    private void scaleAndNudgeTo(PathNode node, Point out) {
        // Uses the same corner mapping and clamping as scaleAndNudge, but writes to out so the
        // node keeps its cell coordinates.
        out.x = (short) (node.x << 1);
        out.y = (short) (node.y << 1);
        switch (node.direction) {
            case 1:
                out.y = (short) (out.y + 1);
                break;
            case 2:
                out.x = (short) (out.x + 1);
                break;
            case 3:
                out.x = (short) (out.x + 1);
                out.y = (short) (out.y + 1);
                break;
        }
        if (out.x >= this.mapWidth) {
            out.x = (short) (this.mapWidth - 1);
        }
        if (out.y >= this.mapHeight) {
            out.y = (short) (this.mapHeight - 1);
        }
    }

    // Map query for a full-resolution point; steps are only taken where this returns true
    private static boolean isBlocked(Point pos) {
        // Negates IsoMap's hasPassableBit at a full-resolution tile. The map instance is fetched
        // on each call.
        return !IsoMap.getInstance().hasPassableBit(pos.x, pos.y);
    }

    /**
     * The node's key must be set before this call, because the list is indexed only by it.
     */
    private static void pushNode(KeyValueIterator list, PathNode node) {
        list.put(node.key, node);
    }

    /**
     * Callers treat a null result as meaning no node has that key. The cast relies on the lists
     * holding only PathNode values.
     */
    private static PathNode nodeAt(KeyValueIterator list, int key) {
        return (PathNode) list.get(key);
    }

    // Expand neighbors of the given node and update open/closed lists
    private void expandNode(PathNode current) {
        // A null node expands to nothing.
        if (current == null) {
            return;
        }
        Point currentPos = new Point(current.x, current.y);
        // neighborPos is reused for all eight directions. It is read again after the corner tests
        // to build the key and any new node.
        Point neighborPos = new Point(0, 0);
        for (int dir = 0; dir < 8; dir++) {
            neighborPos.x = (short) (currentPos.x + stepX[dir]);
            neighborPos.y = (short) (currentPos.y + stepY[dir]);
            // Out-of-grid neighbours are skipped before any map lookup. In half-grid mode the grid
            // is the halved size, so these are cell bounds.
            if (neighborPos.x < 0 || neighborPos.y < 0 || neighborPos.x >= this.gridWidth || neighborPos.y >= this.gridHeight) {
                continue;
            } else {
                if (this.useHalfGrid) {
                    // Half-grid mode: check that both full-res tiles involved in the
                    // step pass the map query before allowing the move
                    Point fullPos = new Point(0, 0);
                    fullPos.x = (short) (currentPos.x << 1);
                    fullPos.y = (short) (currentPos.y << 1);
                    switch (current.direction) {
                        case 1:
                            fullPos.y = (short) (fullPos.y + 1);
                            break;
                        case 2:
                            fullPos.x = (short) (fullPos.x + 1);
                            break;
                        case 3:
                            fullPos.x = (short) (fullPos.x + 1);
                            fullPos.y = (short) (fullPos.y + 1);
                            break;
                    }
                    // For each pair tried, tileA is a tile of the current cell and tileB a tile of
                    // the neighbour cell. When isBlocked is true for both, the two corners are
                    // recorded and the step is admitted.
                    Point tileA = new Point(0, 0);
                    Point tileB = new Point(0, 0);
                    // These are the lowest-numbered tiles of the current and neighbour 2x2 blocks.
                    // Adding 1 to x or y reaches the other three tiles, using the same corner
                    // codes as scaleAndNudge.
                    Point doubled = new Point(currentPos.x << 1, currentPos.y << 1);
                    Point neighborDoubled = new Point(neighborPos.x << 1, neighborPos.y << 1);
                    // This becomes true only when some pair tests true on both tiles. A break
                    // inside a case leaves the switch, not the direction loop, so the first
                    // passing pair wins.
                    boolean diagonalBlocked = false;
                    switch (dir) {
                        // Move to y+1: current-cell corners 1 then 3, both on its high-y row, are
                        // each paired with neighbour corners 0 then 2. For example, cell (2,3) to
                        // (2,4) first tests tile (4,7) against (4,8). If both pass, turnDirection
                        // becomes 1 and turnOffset 0.
                        case 0:
                            tileA.x = doubled.x;
                            tileA.y = (short) (doubled.y + 1);
                            tileB.x = neighborDoubled.x;
                            tileB.y = neighborDoubled.y;
                            // The tests run only when tileB's first position lies inside the map.
                            // Otherwise diagonalBlocked stays false and the step is skipped.
                            if (tileB.x < this.mapWidth && tileB.y < this.mapHeight) {
                                if (isBlocked(tileA)) {
                                    if (isBlocked(tileB)) {
                                        this.turnDirection = (byte) 1;
                                        this.turnOffset = (byte) 0;
                                        diagonalBlocked = true;
                                        break;
                                    }
                                    tileB.x = (short) (neighborDoubled.x + 1);
                                    if (isBlocked(tileB)) {
                                        this.turnDirection = (byte) 1;
                                        this.turnOffset = (byte) 2;
                                        diagonalBlocked = true;
                                        break;
                                    }
                                }
                                // Second half of the straight-move test: the other current-cell
                                // tile, corner 3, is paired again with neighbour corners 0 and
                                // then 2.
                                tileA.x = (short) (doubled.x + 1);
                                tileB.x = neighborDoubled.x;
                                if (isBlocked(tileA)) {
                                    if (isBlocked(tileB)) {
                                        this.turnDirection = (byte) 3;
                                        this.turnOffset = (byte) 0;
                                        diagonalBlocked = true;
                                        break;
                                    }
                                    tileB.x = (short) (neighborDoubled.x + 1);
                                    if (isBlocked(tileB)) {
                                        this.turnDirection = (byte) 3;
                                        this.turnOffset = (byte) 2;
                                        diagonalBlocked = true;
                                        break;
                                    }
                                }
                            }
                            break;
                        // A diagonal move checks one pair only, the two facing corners. Here
                        // current corner 1 faces neighbour corner 2 across the shared point.
                        case 1:
                            tileA.x = doubled.x;
                            tileA.y = (short) (doubled.y + 1);
                            tileB.x = (short) (neighborDoubled.x + 1);
                            tileB.y = neighborDoubled.y;
                            if (tileB.x < this.mapWidth && tileB.y < this.mapHeight) {
                                if (isBlocked(tileA) && isBlocked(tileB)) {
                                    this.turnDirection = (byte) 1;
                                    this.turnOffset = (byte) 2;
                                    diagonalBlocked = true;
                                }
                            }
                            break;
                        // Move to x-1: current corners 0 then 1, on its low-x column, are each
                        // paired with neighbour corners 2 then 3, on its high-x column.
                        case 2:
                            tileA.x = doubled.x;
                            tileA.y = doubled.y;
                            tileB.x = (short) (neighborDoubled.x + 1);
                            tileB.y = neighborDoubled.y;
                            if (tileB.x < this.mapWidth && tileB.y < this.mapHeight) {
                                if (isBlocked(tileA)) {
                                    if (isBlocked(tileB)) {
                                        this.turnDirection = (byte) 0;
                                        this.turnOffset = (byte) 2;
                                        diagonalBlocked = true;
                                        break;
                                    }
                                    tileB.y = (short) (neighborDoubled.y + 1);
                                    if (isBlocked(tileB)) {
                                        this.turnDirection = (byte) 0;
                                        this.turnOffset = (byte) 3;
                                        diagonalBlocked = true;
                                        break;
                                    }
                                }
                                tileA.y = (short) (doubled.y + 1);
                                tileB.y = neighborDoubled.y;
                                if (isBlocked(tileA)) {
                                    if (isBlocked(tileB)) {
                                        this.turnDirection = (byte) 1;
                                        this.turnOffset = (byte) 2;
                                        diagonalBlocked = true;
                                        break;
                                    }
                                    tileB.y = (short) (neighborDoubled.y + 1);
                                    if (isBlocked(tileB)) {
                                        this.turnDirection = (byte) 1;
                                        this.turnOffset = (byte) 3;
                                        diagonalBlocked = true;
                                        break;
                                    }
                                }
                            }
                            break;
                        // Diagonal to (-1,-1): only current corner 0 against neighbour corner 3.
                        case 3:
                            tileA.x = doubled.x;
                            tileA.y = doubled.y;
                            tileB.x = (short) (neighborDoubled.x + 1);
                            tileB.y = (short) (neighborDoubled.y + 1);
                            if (tileB.x < this.mapWidth && tileB.y < this.mapHeight) {
                                if (isBlocked(tileA) && isBlocked(tileB)) {
                                    this.turnDirection = (byte) 0;
                                    this.turnOffset = (byte) 3;
                                    diagonalBlocked = true;
                                }
                            }
                            break;
                        // Move to y-1: current corners 0 then 2 are each paired with neighbour
                        // corners 1 then 3.
                        case 4:
                            tileA.x = doubled.x;
                            tileA.y = doubled.y;
                            tileB.x = neighborDoubled.x;
                            tileB.y = (short) (neighborDoubled.y + 1);
                            if (tileB.x < this.mapWidth && tileB.y < this.mapHeight) {
                                if (isBlocked(tileA)) {
                                    if (isBlocked(tileB)) {
                                        this.turnDirection = (byte) 0;
                                        this.turnOffset = (byte) 1;
                                        diagonalBlocked = true;
                                        break;
                                    }
                                    tileB.x = (short) (neighborDoubled.x + 1);
                                    if (isBlocked(tileB)) {
                                        this.turnDirection = (byte) 0;
                                        this.turnOffset = (byte) 3;
                                        diagonalBlocked = true;
                                        break;
                                    }
                                }
                                tileA.x = (short) (doubled.x + 1);
                                tileB.x = neighborDoubled.x;
                                if (isBlocked(tileA)) {
                                    if (isBlocked(tileB)) {
                                        this.turnDirection = (byte) 2;
                                        this.turnOffset = (byte) 1;
                                        diagonalBlocked = true;
                                        break;
                                    }
                                    tileB.x = (short) (neighborDoubled.x + 1);
                                    if (isBlocked(tileB)) {
                                        this.turnDirection = (byte) 2;
                                        this.turnOffset = (byte) 3;
                                        diagonalBlocked = true;
                                        break;
                                    }
                                }
                            }
                            break;
                        // Diagonal to (+1,-1): only current corner 2 against neighbour corner 1.
                        case 5:
                            tileA.x = (short) (doubled.x + 1);
                            tileA.y = doubled.y;
                            tileB.x = neighborDoubled.x;
                            tileB.y = (short) (neighborDoubled.y + 1);
                            if (tileB.x < this.mapWidth && tileB.y < this.mapHeight) {
                                if (isBlocked(tileA) && isBlocked(tileB)) {
                                    this.turnDirection = (byte) 2;
                                    this.turnOffset = (byte) 1;
                                    diagonalBlocked = true;
                                }
                            }
                            break;
                        // Move to x+1: current corners 2 then 3 are each paired with neighbour
                        // corners 0 then 1.
                        case 6:
                            tileA.x = (short) (doubled.x + 1);
                            tileA.y = doubled.y;
                            tileB.x = neighborDoubled.x;
                            tileB.y = neighborDoubled.y;
                            if (tileB.x < this.mapWidth && tileB.y < this.mapHeight) {
                                if (isBlocked(tileA)) {
                                    if (isBlocked(tileB)) {
                                        this.turnDirection = (byte) 2;
                                        this.turnOffset = (byte) 0;
                                        diagonalBlocked = true;
                                        break;
                                    }
                                    tileB.y = (short) (neighborDoubled.y + 1);
                                    if (isBlocked(tileB)) {
                                        this.turnDirection = (byte) 2;
                                        this.turnOffset = (byte) 1;
                                        diagonalBlocked = true;
                                        break;
                                    }
                                }
                                tileA.y = (short) (doubled.y + 1);
                                tileB.y = neighborDoubled.y;
                                if (isBlocked(tileA)) {
                                    if (isBlocked(tileB)) {
                                        this.turnDirection = (byte) 3;
                                        this.turnOffset = (byte) 0;
                                        diagonalBlocked = true;
                                        break;
                                    }
                                    tileB.y = (short) (neighborDoubled.y + 1);
                                    if (isBlocked(tileB)) {
                                        this.turnDirection = (byte) 3;
                                        this.turnOffset = (byte) 1;
                                        diagonalBlocked = true;
                                        break;
                                    }
                                }
                            }
                            break;
                        // Diagonal to (+1,+1): only current corner 3 against neighbour corner 0.
                        case 7:
                            tileA.x = (short) (doubled.x + 1);
                            tileA.y = (short) (doubled.y + 1);
                            tileB.x = neighborDoubled.x;
                            tileB.y = neighborDoubled.y;
                            if (tileB.x < this.mapWidth && tileB.y < this.mapHeight) {
                                if (isBlocked(tileA) && isBlocked(tileB)) {
                                    this.turnDirection = (byte) 3;
                                    this.turnOffset = (byte) 0;
                                    diagonalBlocked = true;
                                }
                            }
                            break;
                    }
                    // A step with no passing pair is dropped here, before any list is touched.
                    if (!diagonalBlocked) {
                        continue;
                    }
                } else {
                    // Full-grid mode tests only the neighbour tile and keeps the step when
                    // isBlocked is true for it.
                    if (!isBlocked(neighborPos)) {
                        continue;
                    }
                }
                // Packs the cell as (x << 16) | y. For example, (3,5) gives 196608 + 5 = 196613.
                // Coordinates are non-negative shorts after the bounds check, so y fits below bit
                // 16.
                int neighborKey = (neighborPos.x << 16) | neighborPos.y;
                // Every step costs 1, whether straight or diagonal.
                int tentativeCost = current.costFromStart + 1;
                PathNode existing = nodeAt(this.openSet, neighborKey);
                if (existing != null) {
                    // Only a strictly cheaper route re-parents the node. An equal cost keeps the
                    // first parent and its corners. totalCost is rebuilt from the stored
                    // heuristic.
                    if (tentativeCost < existing.costFromStart) {
                        existing.parent = current;
                        existing.costFromStart = tentativeCost;
                        existing.totalCost = tentativeCost + existing.heuristicCost;
                        if (this.useHalfGrid) {
                            existing.direction = this.turnOffset;
                            existing.turn = this.turnDirection;
                        }
                    }
                    Point existingPos = new Point(existing.x, existing.y);
                    if (this.useHalfGrid) {
                        scaleAndNudgeTo(existing, existingPos);
                    }
                } else {
                    // A closed node is re-costed the same way but stays closed. Nodes already
                    // expanded from it keep the costs they were given.
                    PathNode closedNode = nodeAt(this.closedSet, neighborKey);
                    if (closedNode != null) {
                        if (tentativeCost < closedNode.costFromStart) {
                            closedNode.parent = current;
                            closedNode.costFromStart = tentativeCost;
                            closedNode.totalCost = tentativeCost + closedNode.heuristicCost;
                            if (this.useHalfGrid) {
                                closedNode.direction = this.turnOffset;
                                closedNode.turn = this.turnDirection;
                            }
                        }
                    } else {
                        // A first-time neighbour goes onto the open list. In full-grid mode its
                        // direction and turn keep their default of 0.
                        PathNode newNode = new PathNode();
                        newNode.x = neighborPos.x;
                        newNode.y = neighborPos.y;
                        newNode.costFromStart = tentativeCost;
                        // In half-grid mode neighborPos and goalPoint are both in cells, so the
                        // heuristic is measured in cells.
                        newNode.heuristicCost = distance(neighborPos);
                        newNode.totalCost = tentativeCost + newNode.heuristicCost;
                        newNode.parent = current;
                        newNode.key = neighborKey;
                        if (this.useHalfGrid) {
                            newNode.direction = this.turnOffset;
                            newNode.turn = this.turnDirection;
                        }
                        pushNode(this.openSet, newNode);
                    }
                }
            }
        }
    }

    /**
     * Fills outPath with tile points in order from start to goal and returns true when outPath is
     * non-empty. Equal start and goal return true with an empty path. An exhausted open list or
     * the deadlineMs timeout returns false.
     */
    public final boolean findPath(Point start, Point goal, int mapW, int mapH, int deadlineMs, boolean halfGrid, Vector outPath) {
        // Cleared first, so a false result always comes with an empty vector.
        outPath.removeAllElements();
        if (start.x == goal.x && start.y == goal.y) {
            return true;
        }
        // The lists are created once and reused by later calls, so one PathFinder serves one
        // search at a time.
        if (this.openSet == null) {
            this.openSet = new KeyValueIterator();
        } else {
            this.openSet.clear();
        }
        if (this.closedSet == null) {
            this.closedSet = new KeyValueIterator();
        } else {
            this.closedSet.clear();
        }
        this.mapWidth = (short) mapW;
        this.mapHeight = (short) mapH;
        this.useHalfGrid = halfGrid;
        if (this.useHalfGrid) {
            // The cell count rounds up: mapW 9 gives 4 + 1 = 5 cells, and mapW 8 gives 4.
            this.gridWidth = (short) ((mapW / 2) + (mapW % 2));
            this.gridHeight = (short) ((mapH / 2) + (mapH % 2));
        } else {
            this.gridWidth = (short) mapW;
            this.gridHeight = (short) mapH;
        }
        byte startDir = 0;
        byte goalDir = 0;
        if (this.useHalfGrid) {
            // Halving gives the cell, and the parities pick the corner with the coding that
            // scaleAndNudge reverses: even/even is 0, even x with odd y is 1, odd x with even y is
            // 2, and odd/odd is 3. For example, start (7,4) becomes cell (3,2) with corner 2.
            this.startPoint = new Point(start.x / 2, start.y / 2);
            if (start.x % 2 == 0 && start.y % 2 == 0) {
                startDir = 0;
            } else if (start.x % 2 == 0 && start.y % 2 == 1) {
                startDir = 1;
            } else if (start.x % 2 == 1 && start.y % 2 == 0) {
                startDir = 2;
            } else {
                startDir = 3;
            }
            this.goalPoint = new Point(goal.x / 2, goal.y / 2);
            if (goal.x % 2 == 0 && goal.y % 2 == 0) {
                goalDir = 0;
            } else if (goal.x % 2 == 0 && goal.y % 2 == 1) {
                goalDir = 1;
            } else if (goal.x % 2 == 1 && goal.y % 2 == 0) {
                goalDir = 2;
            } else {
                goalDir = 3;
            }
        } else {
            // These are the caller's objects, not copies.
            this.startPoint = start;
            this.goalPoint = goal;
        }
        // costFromStart stays 0, so totalCost equals the heuristic. A null parent marks the root
        // where path tracing stops.
        PathNode startNode = new PathNode();
        startNode.x = this.startPoint.x;
        startNode.y = this.startPoint.y;
        startNode.heuristicCost = distance(this.startPoint);
        startNode.totalCost = startNode.costFromStart + startNode.heuristicCost;
        startNode.key = (this.startPoint.x << 16) | this.startPoint.y;
        if (this.useHalfGrid) {
            startNode.direction = startDir;
        }
        this.openSet.put(startNode.key, startNode);
        // The deadline starts after setup and is checked once per iteration, so a single expansion
        // runs to completion even past it.
        Timeout deadline = new Timeout(deadlineMs);
        while (!deadline.isExpired()) {
            PathNode goalNode = null;
            if (!(this.openSet.count == 0)) {
                // Linear scan for the lowest totalCost. reset is called before reading the first
                // entry and again for the count, then each rehash and nextKey pair is used as a
                // key and its node. The key is later cast to Integer for remove.
                this.openSet.reset();
                Object bestKey = this.openSet.rehash();
                PathNode bestNode = (PathNode) this.openSet.nextKey();
                int count = this.openSet.reset();
                for (int i = 0; i < count; i++) {
                    Object candidateKey = this.openSet.rehash();
                    PathNode candidate = (PathNode) this.openSet.nextKey();
                    // Ties keep the earlier entry, because only a strictly smaller totalCost
                    // replaces bestNode.
                    if (candidate.totalCost < bestNode.totalCost) {
                        bestNode = candidate;
                        bestKey = candidateKey;
                    }
                }
                this.openSet.remove(((Integer) bestKey).intValue());
                goalNode = bestNode;
            }
            // An empty open list means no route exists, and the loop ends with outPath empty.
            if (goalNode == null) {
                break;
            }
            // Compares cells only. In half-grid mode the exact corner is handled just below.
            if (goalNode.x == this.goalPoint.x && goalNode.y == this.goalPoint.y) {
                // If the search entered the goal cell at a different corner than the goal tile,
                // the goal tile is appended first. Every later insertion goes to the front, so
                // this tile stays last.
                if (this.useHalfGrid && goalDir != goalNode.direction) {
                    PathNode goalHalf = new PathNode();
                    goalHalf.x = this.goalPoint.x;
                    goalHalf.y = this.goalPoint.y;
                    goalHalf.direction = (byte) goalDir;
                    scaleAndNudge(goalHalf);
                    outPath.addElement(new Point(goalHalf.x, goalHalf.y));
                }
                PathNode traceNode = goalNode;
                if (this.useHalfGrid) {
                    // Walks parent links back to the start, converting each node to tiles in place
                    // before inserting it at the front. The start node, whose parent is null, is
                    // never inserted.
                    while (traceNode.parent != null) {
                        PathNode parent = traceNode.parent;
                        scaleAndNudge(traceNode);
                        outPath.insertElementAt(new Point(traceNode.x, traceNode.y), 0);
                        // When the corner this step left from differs from the corner the parent
                        // arrived at, a point for that corner of the parent cell goes in ahead of
                        // this one. For example, parent cell (2,3) with direction 0 and turn 1
                        // adds tile (4,7). parent still holds cell coordinates here because it is
                        // scaled only on the next iteration.
                        if (traceNode.turn != parent.direction) {
                            PathNode cornerHalf = new PathNode();
                            cornerHalf.x = parent.x;
                            cornerHalf.y = parent.y;
                            cornerHalf.direction = traceNode.turn;
                            scaleAndNudge(cornerHalf);
                            outPath.insertElementAt(new Point(cornerHalf.x, cornerHalf.y), 0);
                        }
                        traceNode = parent;
                    }
                    // Ends the search loop once the path is built.
                    break;
                }
                // In full grid the node coordinates are already tiles, so they are inserted
                // unchanged and the start is again left out.
                while (traceNode.parent != null) {
                    outPath.insertElementAt(new Point(traceNode.x, traceNode.y), 0);
                    traceNode = traceNode.parent;
                }
                break;
            }
            // Closing the node before expanding it means later steps back into this cell find it
            // in closedSet and only re-cost it.
            pushNode(this.closedSet, goalNode);
            expandNode(goalNode);
        }
        // Both lists are emptied after every search, whether it found a path, timed out or ran out
        // of nodes.
        this.openSet.clear();
        this.closedSet.clear();
        // Only a reached goal adds points, so this result reports whether the goal was reached,
        // except when start equals goal.
        if (!outPath.isEmpty()) {
            return true;
        }
        return false;
    }
}
