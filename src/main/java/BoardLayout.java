/**
 * Holds a 9-column by 10-row board inside 255 cells, 16 per row starting at index 51, so unused
 * indices act as a border. Precomputed flags mark playable cells, each side's half and each side's
 * 3×3 fort in columns 3 to 5. cellInfo stores a level and a side per cell, and initCells lays out
 * the opening position.
 */
class BoardLayout {

	// 可以走的位置
	boolean[] walkable = new boolean[255];
	// 双方各自的半场
	boolean[][] sideCells = new boolean[2][255];
	// 将领堡垒
	boolean[][] goalCells = new boolean[2][255];
	// 棋子位置
	byte[][] cellInfo = new byte[255][3];
	// 被选中的棋子下标
	int selected = -1;
	
	// 构造函数
	BoardLayout() {
		// 初始化位置，每行占16个下标，棋盘从下标51开始
		for (int i = 0; i < walkable.length; i++) {
			// Each run of nine indices is one row; for example, row two spans 83 to 91.
			walkable[i] = (i >= 51 &&  i <= 59) || (i >= 67 && i <= 75) || (i >= 83 && i <= 91) 
			|| (i >= 99 && i <= 107) || (i >= 115 && i <= 123) || (i >= 131 && i <= 139)
			|| (i >= 147 && i <= 155) || (i >= 163 && i <= 171) || (i >= 179 && i <= 187)
			|| (i >= 195 && i <= 203);
			sideCells[0][i] = (i >= 51 &&  i <= 59) || (i >= 67 && i <= 75) || (i >= 83 && i <= 91) 
			|| (i >= 99 && i <= 107) || (i >= 115 && i <= 123);
			sideCells[1][i] = (i >= 131 && i <= 139) || (i >= 147 && i <= 155)
											|| (i >= 163 && i <= 171) || (i >= 179 && i <= 187)
											|| (i >= 195 && i <= 203);
			goalCells[0][i] = (i >= 54 && i <= 56) || (i >= 70 && i <= 72) || (i >= 86 && i <= 88);
			goalCells[1][i] = (i >= 166 && i <= 168) || (i >= 182 && i <= 184) || (i >= 198 && i <= 200);
		}
	}
	// 重新摆放棋子并取消选中
	void resetBoard(int mode) {
		initCells();
		selected = -1;
	}
	
	//	设置某个棋子
	private void setCell(int level, int side, int index) {
		// 51是(0, 0)对应的下标
		cellInfo[index + 51][0] = (byte) level; 
		cellInfo[index + 51][1] = (byte) side;
	}
	
	// 将棋子清零并重新放开局位置
	void initCells() {
		int[] level = {2, 4, 5, 6, 1, 6, 5, 4, 2};
		// 清空棋子
		for (int i = 0; i < cellInfo.length; i++) {
			cellInfo[i][0] = 0;
			cellInfo[i][1] = 0;
		}
		// 摆第1排
		for (int i = 0; i < 9; i++) {
			setCell(level[i], 0, i);
			// Side 1's back row lands 144 cells later, at 195 to 203.
			setCell(level[i], 1, i + 16 * 9);
		}
		// 摆第4排
		for (int i = 0; i < 5; i++) {
			// Level-7 pieces go on every other cell of two rows, for example 99, 101 up to 107 for
			// side 0 and 147 to 155 for side 1.
			setCell(7, 0, i * 2 + 3 * 16);
			setCell(7, 1, i * 2 + 6 * 16);
		}
		// 双方各放两个3号棋子
		cellInfo[84][0] = 3;
		cellInfo[84][1] = 0;
		cellInfo[90][0] = 3;
		cellInfo[90][1] = 0;
		cellInfo[164][0] = 3;
		cellInfo[164][1] = 1;
		cellInfo[170][0] = 3;
		cellInfo[170][1] = 1;
	}
	
	// 将逻辑坐标转换为存储坐标，越界返回-1
	int toIndex(int x, int y) {
		if (x < 0 || x >= 9 || y < 0 || y >= 10) return -1;
		// For example, (0, 9) maps to 51 and (8, 0) maps to 203, so higher y means lower indices.
		return x + 16 * (9 - y) + 51;
	}

}
