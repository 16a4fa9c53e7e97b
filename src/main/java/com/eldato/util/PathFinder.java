/*
 * Finds a route from a start point to a goal as rows of waypoint data, by one of two searches
 * picked through the static useBestFirst flag. Both public entry points create a new PathFinder,
 * so the open list, closed list and first blocked node start empty on each call; searchDispatch
 * then runs searchStepwise, which steps straight toward the goal, or searchBestFirst, which keeps
 * expanding the cheapest open node on a step-sized grid. Boxes are flat short arrays of x, y,
 * width, height groups, and a candidate position must fall inside a search range box while the
 * sprite box moved there misses every obstacle box.
 */
package com.eldato.util;

/**
 * 寻路
 * 提供按步长直线逐步寻路与代价最低优先的寻路
 */
public class PathFinder {
    private PathNode startNode;          // 起始节点
    private PathNode goalNode;           // 目标节点
    private short stepSize;             // 步长
    private PathNode firstBlockedNode;   // 第一个被阻挡的节点
    private boolean skipObstacles;       // 是否跳过障碍物检查
    
    
    // 开放列表与关闭列表
    public PathNode[] openList;
    /**
     * Positions already expanded or rejected; like openList it grows by copying, and
     * tryAddNeighbor never re-adds a position found in either list.
     */
    public PathNode[] closedList;
    
    // 为true时使用代价最低优先的寻路，否则逐步寻路
    private static boolean useBestFirst;
    // 性能统计
    private static long checkTimeMs = 0;
    /**
     * checkTimeMs sums the time spent trying neighbours and this field the time spent moving the
     * expanded node from the open to the closed list; both are static, shared by all instances,
     * and reset at the start of each best-first search.
     */
    private static long expandTimeMs = 0;
    
    /**
     * Instances come only from findPathWithOptions, one per search, because the search state lives
     * in instance fields.
     */
    private PathFinder() {
    }
    
    /**
     * 计算节点到根节点的层数
     */
    private int countParents(PathNode node) {
        // Walks parent links from the node, so a node whose parent is the parentless start gives
        // 1.
        int count = 0;
        while (node.parent != null) {
            node = node.parent;
            count++;
        }
        return count;
    }
    
    /**
     * 取开放列表中总代价最低的节点
     */
    private PathNode pickLowestCost() {
        // Linear scan where the strict comparison keeps the earliest node when costs tie; returns
        // null when openList is null.
        PathNode best = null;
        short bestCost = 9999;
        
        if (openList != null) {
            for (int i = 0; i < openList.length; i++) {
                PathNode node = openList[i];
                if (node.totalCost < bestCost) {
                    bestCost = node.totalCost;
                    best = node;
                }
            }
        }
        
        return best;
    }
    
    /**
     * 尝试把相邻位置加入开放列表或关闭列表
     */
    private void tryAddNeighbor(PathNode parent, int posX, int posY, short[] rect, short[] rect2, short[] rect3) {
        // 已在开放列表中
        if (openList != null) {
            // A position already open or closed is ignored, so each grid position gets one node
            // and keeps the parent that reached it first.
            for (int i = 0; i < openList.length; i++) {
                if (openList[i].posX == posX && openList[i].posY == posY) {
                    return;
                }
            }
        }
        
        // 已在关闭列表中
        if (closedList != null) {
            for (int i = 0; i < closedList.length; i++) {
                if (closedList[i].posX == posX && closedList[i].posY == posY) {
                    return;
                }
            }
        }
        
        // 创建新节点
        PathNode node = new PathNode(posX, posY);
        node.setParentAndCost(parent, goalNode.posX, goalNode.posY);
        
        if (skipObstacles) {
            // 不检查障碍，直接加入开放列表
            openList = appendNode(openList, node);
        } else {
            // Accepted only when the position lies within a search range box and the sprite box
            // moved there hits no obstacle box; anything else goes to the closed list so it is
            // never tried again.
            if (isPointBlocked(posX, posY, rect3) && !hasCollision(makeRect(posX, posY, rect), rect2)) {
                // 在搜索范围内且无碰撞，加入开放列表
                openList = appendNode(openList, node);
            } else {
                // 否则加入关闭列表
                closedList = appendNode(closedList, node);
                
                // 记录第一个被阻挡的节点
                if (firstBlockedNode == null && countParents(node) > 2) {
                    // Only the first rejected node with at least three ancestors is kept; when the
                    // goal is never reached, searchBestFirst falls back to that ancestor chain,
                    // which therefore has at least three nodes.
                    firstBlockedNode = node;
                }
            }
        }
    }
    
    /**
     * 输出调试信息
     */
    private void log(String msg) {
        // Only messages sent through here depend on the flag; several messages in searchBestFirst
        // print unconditionally.
        if (AppConfig.debugLog) {
            System.out.println(msg);
        }
    }
    
    /**
     * 检测两组矩形是否有相交
     */
    private static boolean hasCollision(short[] rect1, short[] rect2) {
        // A null obstacle list therefore means no obstacles at all.
        if (rect1 == null || rect2 == null) return false;
        
        // The length-3 bound drops a trailing partial group: a length-10 array yields groups at 0
        // and 4 only.
        for (int i = 0; i < rect1.length - 3; i += 4) {
            for (int j = 0; j < rect2.length - 3; j += 4) {
                if (Tools.rectIntersects(
                        rect1[i], rect1[i + 1], rect1[i + 2], rect1[i + 3],
                        rect2[j], rect2[j + 1], rect2[j + 2], rect2[j + 3])) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * 在列表末尾追加节点
     */
    private PathNode[] appendNode(PathNode[] list, PathNode node) {
        // A null list becomes a one-element array, otherwise a copy one longer is returned, so
        // callers must store the result, and each append costs time proportional to the list
        // length.
        if (list == null) {
            return new PathNode[]{node};
        }
        
        PathNode[] newList = new PathNode[list.length + 1];
        System.arraycopy(list, 0, newList, 0, list.length);
        newList[newList.length - 1] = node;
        return newList;
    }
    
    /**
     * 按位置偏移碰撞框
     */
    private short[] makeRect(int x, int y, short[] box) {
        // box[0] and box[1] are offsets from the position while width and height are kept: x 50, y
        // 40 and box {-8, -16, 16, 32} give {42, 24, 16, 32}. The short casts wrap sums beyond
        // 32767.
        return new short[]{
            (short)(x + box[0]), (short)(y + box[1]),
            box[2], box[3]
        };
    }
    
    /**
     * 寻路，检查障碍物
     * 
     * @param startX 起点X
     * @param startY 起点Y
     * @param goalX 目标点X
     * @param goalY 目标点Y
     * @param stepSize 步长
     * @param rect 碰撞框
     * @param rect2 碰撞框列表
     * @param rect3 搜索范围
     * @param allowDiagonal 是否允许斜线移动
     * @param maxSteps 最大步数
     * @return 路径数组 {x, y, width, height, ...} 或 null
     */
    public static short[][] findPath(int startX, int startY, int goalX, int goalY, int stepSize, 
            short[] rect, short[] rect2, short[] rect3, boolean allowDiagonal, int maxSteps) {
        // Same as findPathWithOptions with obstacle checks on.
        return findPathWithOptions(startX, startY, goalX, goalY, stepSize, rect, rect2, rect3, allowDiagonal, maxSteps, false);
    }
    
    /**
     * 寻路
     * 
     * @param startX 起点X
     * @param startY 起点Y
     * @param goalX 目标点X
     * @param goalY 目标点Y
     * @param stepSize 步长
     * @param rect 碰撞框
     * @param rect2 碰撞框列表
     * @param rect3 搜索范围
     * @param allowDiagonal 是否允许斜线移动
     * @param maxSteps 最大步数
     * @param skipObstacles 是否跳过障碍物检查
     * @return 路径数组 {x, y, width, height, ...} 或 null
     */
    public static short[][] findPathWithOptions(int startX, int startY, int goalX, int goalY, int stepSize, 
            short[] rect, short[] rect2, short[] rect3, boolean allowDiagonal, int maxSteps, boolean skipObstacles) {
        // Only the static timing totals and useBestFirst are shared between searches.
        PathFinder finder = new PathFinder();
        return finder.searchDispatch(startX, startY, goalX, goalY, stepSize,
                rect, rect2, rect3, allowDiagonal, maxSteps, skipObstacles);
    }
    
    /**
     * 检查点是否落在搜索范围内
     */
    private static boolean isPointBlocked(int x, int y, short[] rect3) {
        // The point becomes a box at x, y with width and height 0, tested against every range box
        // in rect3; callers treat true as the point lying inside the search range and false as out
        // of range.
        short[] pointBox = new short[4];
        pointBox[0] = (short)x;
        pointBox[1] = (short)y;
        

        // 检测碰撞
        return hasCollision(pointBox, rect3);
    }
    
    /**
     * 从列表中移除坐标相同的节点
     */
    private PathNode[] removeNode(PathNode[] list, PathNode node) {
        // A one-element list becomes null without any comparison; in searchBestFirst that element
        // is the node just picked from it, so the open list empties.
        if (list == null || list.length == 1) return null;
        
        short index = -1;
        for (short i = 0; i < list.length; i++) {
            if (list[i].posX == node.posX && list[i].posY == node.posY) {
                index = i;
                break;
            }
        }
        
        // No match returns the same array unchanged.
        if (index < 0) return list;
        
        // Later entries are shifted left inside the caller's array before copying, so the passed
        // array changes too; the copy then drops the duplicated last slot.
        for (int i = index; i < list.length - 1; i++) {
            list[i] = list[i + 1];
        }
        
        PathNode[] newList = new PathNode[list.length - 1];
        System.arraycopy(list, 0, newList, 0, list.length - 1);
        return newList;
    }
    
    /**
     * 按设置选择寻路算法
     */
    private short[][] searchDispatch(int startX, int startY, int goalX, int goalY, int stepSize,
            short[] rect, short[] rect2, short[] rect3, boolean allowDiagonal, int maxSteps, boolean skipObstacles) {
        // useBestFirst defaults to false, so searchStepwise runs unless the flag is set.
        if (useBestFirst) {
            return searchBestFirst(startX, startY, goalX, goalY, stepSize,
                rect, rect2, rect3, allowDiagonal, maxSteps, skipObstacles);
        } else {
            return searchStepwise(startX, startY, goalX, goalY, stepSize,
                    rect, rect2, rect3, allowDiagonal, maxSteps, skipObstacles);
        }
    }
    
    /**
     * 逐步找路算法 - 从起点朝目标按步长直线移动
     */
    private short[][] searchStepwise(int startX, int startY, int goalX, int goalY, int stepSize,
            short[] rect, short[] rect2, short[] rect3, boolean allowDiagonal, int maxSteps, boolean skipObstacles) {
        // Guards come first: a null sprite box fails, and unless obstacles are skipped the search
        // range must exist and the goal must lie strictly inside its first box.
        firstBlockedNode = null;
        this.skipObstacles = skipObstacles;
        
        if (rect == null) {
            log("精灵碰撞框为空，无法寻路！");
            return null;
        }
        
        if (!skipObstacles) {
            if (rect3 == null) {
                log("搜索范围为空，无法寻路！");
                return null;
            }
            
            // With rect3 {0, 0, 100, 100}, a goal x of 0 or 100 fails while 1 through 99 passes.
            if (goalX <= rect3[0] || goalY <= rect3[1] || goalX >= rect3[0] + rect3[2] || goalY >= rect3[1] + rect3[3]) {
                log("终点在搜索范围之外，无法寻路！");
                return null;
            }
        }
        
        // A start equal to the goal returns null, the same value as a failed search.
        if (startX == goalX && startY == goalY) {
            log("起点与终点相同，不需要寻路");
            return null;
        }
        
        // A non-positive stepSize falls back to the larger side of the sprite box: rect {-8, -8,
        // 16, 24} gives 24.
        if (stepSize > 0) {
            this.stepSize = (short)stepSize;
        } else {
            this.stepSize = (short)Math.max(rect[2], rect[3]);
        }
        
        startNode = new PathNode(startX, startY);
        goalNode = new PathNode(goalX, goalY);
        
        PathNode currentNode = startNode;
        PathNode[] path = (PathNode[])null;
        
        while (true) {
            // The direction is recomputed from the newest point toward the goal on every pass, in
            // fixed-point arithmetic.
            long angle = Tools.computeAngleFixed(currentNode.posX, currentNode.posY, goalNode.posX, goalNode.posY);
            long cosVal = FixedMath.cos(angle);
            long sinVal = FixedMath.sin(angle);
            long dx = FixedMath.multiply(cosVal, FixedMath.fromInt(this.stepSize));
            long dy = FixedMath.multiply(sinVal, FixedMath.fromInt(this.stepSize));
            
            int nextX = currentNode.posX + FixedMath.toInt(dx);
            int nextY = currentNode.posY + FixedMath.toInt(dy);
            
            // 步长取整后不移动，无法到达
            if (nextX == currentNode.posX && nextY == currentNode.posY) {
                return null;
            }
            
            PathNode nextNode = new PathNode(nextX, nextY);
            currentNode = nextNode;
            
            if (!skipObstacles) {
                // 超出搜索范围或遇到障碍，返回已走过的路径
                if (!isPointBlocked(nextNode.posX, nextNode.posY, rect3) || hasCollision(makeRect(nextNode.posX, nextNode.posY, rect), rect2)) {
                    // The step that left the range or hit an obstacle is not included; the rows
                    // are the steps taken before it, or null if the very first step failed.
                    if (path != null) {
                        short[][] result = new short[path.length][4];
                        for (int i = 0; i < path.length; i++) {
                            result[i][0] = path[i].posX;
                            result[i][1] = path[i].posY;
                            result[i][2] = this.stepSize;
                            result[i][3] = this.stepSize;
                        }
                        return result;
                    } else {
                        return null;
                    }
                }
            }
            
            // Arrival tests whether stepSize squares centred on the goal and on the new point
            // overlap: with step 16, goal (100, 100) and point (110, 100), they span x 92 to 108
            // and 102 to 118.
            if (Tools.rectIntersects(goalX - this.stepSize/2, goalY - this.stepSize/2, this.stepSize, this.stepSize,
                    nextNode.posX - this.stepSize/2, nextNode.posY - this.stepSize/2, this.stepSize, this.stepSize)) {
                // The goal takes the place of this last point, so the result ends exactly at the
                // goal and never includes the start.
                PathNode[] finalPath = appendNode(path, goalNode);
                short[][] result = new short[finalPath.length][4];
                for (int i = 0; i < finalPath.length; i++) {
                    result[i][0] = finalPath[i].posX;
                    result[i][1] = finalPath[i].posY;
                    result[i][2] = this.stepSize;
                    result[i][3] = this.stepSize;
                }
                return result;
            }
            
            // Only points that are in range, unobstructed and not yet near the goal become
            // waypoints.
            path = appendNode(path, nextNode);
        }
    }
    
    
    /**
     * 代价最低优先的找路算法
     */
    private short[][] searchBestFirst(int startX, int startY, int goalX, int goalY, int stepSize,
            short[] rect, short[] rect2, short[] rect3, boolean allowDiagonal, int maxSteps, boolean skipObstacles) {
        // Applies the same guards and step-size fallback as searchStepwise before searching.
        firstBlockedNode = null;
        this.skipObstacles = skipObstacles;
        
        if (rect == null) {
            log("精灵碰撞框为空，无法寻路！");
            return null;
        }
        
        if (!skipObstacles) {
            if (rect3 == null) {
                log("搜索范围为空，无法寻路！");
                return null;
            }
            
            if (goalX <= rect3[0] || goalY <= rect3[1] || goalX >= rect3[0] + rect3[2] || goalY >= rect3[1] + rect3[3]) {
                log("终点在搜索范围之外，无法寻路！");
                return null;
            }
        }
        
        if (startX == goalX && startY == goalY) {
            log("起点与终点相同，不需要寻路");
            return null;
        }
        
        // 重置性能统计
        this.checkTimeMs = 0;
        this.expandTimeMs = 0;
        
        if (stepSize > 0) {
            this.stepSize = (short)stepSize;
        } else {
            this.stepSize = (short)Math.max(rect[2], rect[3]);
        }
        

        
        startNode = new PathNode(startX, startY);
        goalNode = new PathNode(goalX, goalY);
        
        startNode.setParentAndCost(null, goalX, goalY);
        
        // 起点加入开放列表
        this.openList = appendNode(this.openList, startNode);
        
        PathNode currentNode = null;
        PathNode[] resultPath = null;
        short[][] fullPathData = null;
        boolean running = true;
        // stepCount counts picked nodes, and the loop ends once it exceeds maxSteps, so at most
        // maxSteps + 1 nodes are examined.
        int stepCount = 0;
        boolean diagonal = false;
        while (running) {
        	stepCount++;
        	// removeNode turns the open list to null after its last node leaves, and the pick then
        	// returns null, ending the search below.
        	currentNode = pickLowestCost();
            if(currentNode!=null){
                // Same square-overlap test as searchStepwise, so the picked node only needs to be
                // near the goal, not on it.
                if (Tools.rectIntersects(goalX - this.stepSize/2, goalY - this.stepSize/2, this.stepSize, this.stepSize,
                        currentNode.posX - this.stepSize/2, currentNode.posY - this.stepSize/2, this.stepSize, this.stepSize)) {
                    // 从目标回溯到起点（不含起点），得到倒序路径
                    PathNode[] finalPath = (PathNode[])null;
                    finalPath = appendNode(finalPath, goalNode);
                    
                    PathNode node = currentNode;
                    while (node.parent != null) {
                        finalPath = appendNode(finalPath, node);
                        node = node.parent;
                    }
                    
                    // 反转为正序
                    resultPath = new PathNode[finalPath.length];
                    for (int i = 0; i < finalPath.length; i++) {
                        resultPath[i] = finalPath[finalPath.length - i - 1];
                    }
                    
                    // Rows hold x, y, the step size twice, then the sprite box width and height:
                    // six values against the four of searchStepwise.
                    fullPathData = new short[resultPath.length][6];
                    for (int i = 0; i < resultPath.length; i++) {
                        fullPathData[i][0] = resultPath[i].posX;
                        fullPathData[i][1] = resultPath[i].posY;
                        
                        fullPathData[i][2] = this.stepSize; // 步长
                        fullPathData[i][3] = this.stepSize; // 步长
                        fullPathData[i][4] = rect[2]; // 碰撞框宽度
                        fullPathData[i][5] = rect[3]; // 碰撞框高度
                    }
                    log("找到路径 步数: " + stepCount);
                    running = false;
                } else {
                    long startTime = System.currentTimeMillis();
                    
                    // 左右上下四个相邻位置
                    tryAddNeighbor(currentNode, currentNode.posX - this.stepSize, currentNode.posY, rect, rect2, rect3);
                    tryAddNeighbor(currentNode, currentNode.posX + this.stepSize, currentNode.posY, rect, rect2, rect3);
                    tryAddNeighbor(currentNode, currentNode.posX, currentNode.posY - this.stepSize, rect, rect2, rect3);
                    tryAddNeighbor(currentNode, currentNode.posX, currentNode.posY + this.stepSize, rect, rect2, rect3);
                    
                    // 起点在终点下方时，接近对角线后才开始斜向搜索
                    if(startY > goalY){
                    	// Uses the effective step. With |dx| 100, |dy| 80 and step 16, 20 <=
                    	// 32, so diagonals start and stay on.
                    	if(!diagonal && allowDiagonal && Math.abs(Math.abs(currentNode.posX-goalX) - Math.abs(currentNode.posY-goalY)) <= 2*this.stepSize){
                        	diagonal= true;
                        	System.out.println("开始斜向搜索");
                        }
                        if (diagonal) {
                            tryAddNeighbor(currentNode, currentNode.posX - this.stepSize, currentNode.posY - this.stepSize, rect, rect2, rect3);
                            tryAddNeighbor(currentNode, currentNode.posX + this.stepSize, currentNode.posY - this.stepSize, rect, rect2, rect3);
                            tryAddNeighbor(currentNode, currentNode.posX - this.stepSize, currentNode.posY + this.stepSize, rect, rect2, rect3);
                            tryAddNeighbor(currentNode, currentNode.posX + this.stepSize, currentNode.posY + this.stepSize, rect, rect2, rect3);
                        }
                    } else if(allowDiagonal) {
                        // When the start is level with or above the goal, diagonals are tried on
                        // every expansion if allowed, with no closeness test.
                        tryAddNeighbor(currentNode, currentNode.posX - this.stepSize, currentNode.posY - this.stepSize, rect, rect2, rect3);
                        tryAddNeighbor(currentNode, currentNode.posX + this.stepSize, currentNode.posY - this.stepSize, rect, rect2, rect3);
                        tryAddNeighbor(currentNode, currentNode.posX - this.stepSize, currentNode.posY + this.stepSize, rect, rect2, rect3);
                        tryAddNeighbor(currentNode, currentNode.posX + this.stepSize, currentNode.posY + this.stepSize, rect, rect2, rect3);
                    }
                    long checkTime = System.currentTimeMillis();

                    // 当前节点移入关闭列表
                    closedList = appendNode(closedList, currentNode);
                    // Closing the expanded node keeps tryAddNeighbor from recreating it; removal
                    // matches by position.
                    openList = removeNode(openList, currentNode);

                    long expandTime = System.currentTimeMillis();

                    checkTimeMs += checkTime - startTime;
                    expandTimeMs += expandTime - checkTime;
                }
            }else {
            	if (firstBlockedNode == null) System.out.println("无法到达 无可用节点");
                running = false;
            }
            if(stepCount>maxSteps){
            	if (firstBlockedNode == null) System.out.println("无法到达 步数: " + stepCount);
            	running = false;
            }
        }
        // 无法到达时以第一个被阻挡的节点为目标
        if (firstBlockedNode != null) System.out.println("firstBlockNode="+firstBlockedNode.posX+","+firstBlockedNode.posY);
        // Fallback: nodes collects the blocked node's ancestors from its parent up to and
        // including the start, leaving out the blocked node itself. Unlike a found path, this one
        // begins at the start. firstBlockedNode is overwritten during the walk and ends at the
        // start.
        if (resultPath == null && firstBlockedNode != null) {
            PathNode[] nodes = (PathNode[])null;
            while (firstBlockedNode.parent != null) {
                firstBlockedNode = firstBlockedNode.parent;
                nodes = appendNode(nodes, firstBlockedNode);
            }
            
            // 反转为正序
            resultPath = new PathNode[nodes.length];
            for (int i = 0; i < nodes.length; i++) {
                resultPath[i] = nodes[nodes.length - i - 1];
            }
            fullPathData = new short[resultPath.length][6];
            for (int i = 0; i < resultPath.length; i++) {
                fullPathData[i][0] = resultPath[i].posX;
                fullPathData[i][1] = resultPath[i].posY;
                
                fullPathData[i][2] = this.stepSize; // 步长
                fullPathData[i][3] = this.stepSize; // 步长
                fullPathData[i][4] = rect[2]; // 碰撞框宽度
                fullPathData[i][5] = rect[3]; // 碰撞框高度
            }
            System.out.println("无法到达目标,以第一个障碍为目标");
            return fullPathData;
        }

        // Null when neither the goal nor a blocked node was reached.
        return fullPathData;
    }
}
