/*
 * Grid search node linking back to its parent and carrying step, estimate and total costs.
 */
package com.eldato.util;

public class PathNode {
    public PathNode parent;
    public short totalCost; // 总花费 (步数 + 估算距离)
    public short steps; // 中间结点所花费的步数
    public short heuristic; // 估算至目标结点的距离
    public short posX;
    public short posY;

    public PathNode(int x, int y) {
        this.posX = (short) x;
        this.posY = (short) y;
    }

    public void setParentAndCost(PathNode parent, int destX, int destY) {
        this.parent = parent;
        int tempSteps = (parent != null) ? parent.steps : 0;
        tempSteps++;
        this.steps = (short) tempSteps;
        // Manhattan distance: at (2,5) toward (6,1) the estimate is 8, and with a parent at 3
        // steps the total is 4 + 8 = 12.
        this.heuristic = (short) ((Math.abs(posX - destX) + Math.abs(posY - destY)) * 1);
        this.totalCost = (short) (steps + heuristic);
    }

}
