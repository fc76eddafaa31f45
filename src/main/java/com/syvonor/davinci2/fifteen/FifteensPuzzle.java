/*
 * Models a sliding-tile puzzle on a square grid, loaded from a level's XML. The board is a flat
 * list of size² numbers, one per cell in row-major order, and the highest number marks the empty
 * cell. The constructor fills the list and reshuffles it until a parity check accepts the order.
 * Moves swap each chip on the path to the empty cell in turn, and isCompleted compares the list
 * against the order expected for the target empty position.
 */
package com.syvonor.davinci2.fifteen;

import com.syvonor.davinci2.Game.ContentLoader;
import com.syvonor.davinci2.Game.GameLevel;

import java.util.ArrayList;
import java.util.Collections;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class FifteensPuzzle {

    private static final String TAG = FifteensPuzzle.class.getName();

    private ArrayList<Integer> gameField = new ArrayList<Integer>(); // field size * field size array for holding tile numbers
    public int missedChipNumber;                                // Unique number for missed chip
    public int fieldSize;
    /**
     * Target cell that must be empty on a solved board; the empty cell's current place comes from
     * the list instead.
     */
    private Position emptyCellPosition;                             // layout position for empty cell
    private int mChipNumber;
    public String originImage;

    /**
     * directionMoveForChipWithNumber returns only NONE or one of the four sides, never ANY.
     */
    public enum MoveDirection {
        MOVE_DIRECTION_NONE,
        MOVE_DIRECTION_UP,
        MOVE_DIRECTION_DOWN,
        MOVE_DIRECTION_LEFT,
        MOVE_DIRECTION_RIGHT,
        MOVE_DIRECTION_ANY,
    }

    /**
     * Without an explicit target, the empty cell belongs in the bottom-right corner, e.g. (3,3)
     * for size 4.
     */
    public FifteensPuzzle(int size, String image) {
        this(size, new Position(size - 1, size - 1), image);
    }

    public FifteensPuzzle(int size, Position emptyCellPos, String image) {
        fieldSize = size;
        originImage = image;
        emptyCellPosition = emptyCellPos;
        createFieldOfSize(size);
    }

    public int getSize() {
        return fieldSize;
    }

    public String getImage() {
        return originImage;
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///////////  XML functions
    ////////////////////////////////////////////////////////////////////////////////
    public static FifteensPuzzle parsePuzzle(GameLevel level) {
        Node puzzleNode = ContentLoader.extractPuzzleOfLevel(level).getElementsByTagName
                ("puzzle").item(0);
        String fullImage = null;
        int size = 0;
        NamedNodeMap attrs = puzzleNode.getAttributes();
        Node item = attrs.getNamedItem("size");
        if (item != null) {
            size = Integer.parseInt(item.getNodeValue());
        }
        item = attrs.getNamedItem("fullImage");
        if (item != null) {
            fullImage = item.getNodeValue();
        }
        return new FifteensPuzzle(size, fullImage);
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///////////  Game logic
    ////////////////////////////////////////////////////////////////////////////////
    public static class Position {
        public int row;
        public int column;
        public Position(int r, int c) {
            row = r;
            column = c;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///////////  Puzzle riddle solvability
    ////////////////////////////////////////////////////////////////////////////////
    private boolean isSolvable() {
        int checkCount = 0;
        for (int i = 0; i < gameField.size(); i++) {
            checkCount += countOfSmallerChipsForIndex(i);
        }
        return (checkCount % 2 == 0);
    }

    private int countOfSmallerChipsForIndex(int index) {
        int checkCount = 0;
        int checkingChipNumber = gameField.get(index);
        if (checkingChipNumber == missedChipNumber) {
            // For odd sizes the empty chip adds nothing; for even sizes it adds the number of rows
            // between the empty cell and the bottom row, where the solved board has it.
            boolean isOddPuzzle = (fieldSize / 2 * 2) != fieldSize;
            if (isOddPuzzle)
                return checkCount;
            // Size 4 with the empty cell at index 5 (row 1) gives 4 - 1 - 1 = 2.
            return fieldSize - 1 - index / fieldSize;
        }
        // Counts only later cells, and skips the empty marker, so each inversion pair is counted
        // once.
        for (int i = index + 1; i < gameField.size(); i++) {
            int otherChipNumber = gameField.get(i);
            if (otherChipNumber != missedChipNumber && otherChipNumber < checkingChipNumber)
                checkCount++;
        }
        return checkCount;
    }

    ///////// Create field
    private void createFieldOfSize(int size) {
        fieldSize = size;
        gameField.clear();
        // Numbers 0 through size² - 1 go into the cells, e.g. 0 to 15 for size 4, with 15 then
        // marking the empty cell.
        for (int i = 0; i < size * size; i++) {
            gameField.add(i);
        }
        missedChipNumber = size * size - 1;
        randomizeField();
    }

    /**
     * Each shuffle the parity check rejects starts another shuffle and check through a recursive
     * call.
     */
    private void randomizeField() {
        Collections.shuffle(gameField);
        if (!isSolvable()) {
            randomizeField();
        }
    }

    ///////// Puzzle move logic
    private void moveChipWithNumberToEmptyCell(int chipNumber) {
        int myChipIndex = indexOfChipWithNumber(chipNumber);
        int emptyCellIndex = indexOfChipWithNumber(missedChipNumber);
        Collections.swap(gameField, myChipIndex, emptyCellIndex);
    }

    public int indexOfChipWithNumber(int chipNumber) {
        return gameField.indexOf(chipNumber);
    }

    ///////// FieldPosition helper
    public Position positionForChipWithNumber(int chipNumber) {
        int chipIndexPosition = indexOfChipWithNumber(chipNumber);
        return getPositionForCellOfIndex(chipIndexPosition);
    }

    public Position getPositionForCellOfIndex(int index) {
        // For size 4, index 7 gives row 1 and column 3.
        int row = (int) Math.floor(1.0 * index / fieldSize);
        int col = index % fieldSize;
        return new Position(row, col);
    }

    public int chipNumberAtPosition(Position position) {
        // Inverse of getPositionForCellOfIndex: row 1 and column 3 on size 4 give index 7.
        int index = position.column + position.row * fieldSize;
        return gameField.get(index);
    }

    ///////// Move direction on free cell
    public MoveDirection directionMoveForChipWithNumber(int chipNumber) {
        Position emptyCellPosition = positionForChipWithNumber(missedChipNumber);
        Position chipPosition = positionForChipWithNumber(chipNumber);

        if (chipPosition.row == emptyCellPosition.row) {
            if (chipPosition.column > emptyCellPosition.column) {
                return MoveDirection.MOVE_DIRECTION_LEFT;
            } else if (chipPosition.column < emptyCellPosition.column) {
                return MoveDirection.MOVE_DIRECTION_RIGHT;
            }
        } else if (chipPosition.column == emptyCellPosition.column) {
            if (chipPosition.row > emptyCellPosition.row) {
                return MoveDirection.MOVE_DIRECTION_UP;
            } else if (chipPosition.row < emptyCellPosition.row) {
                return MoveDirection.MOVE_DIRECTION_DOWN;
            }
        }
        return MoveDirection.MOVE_DIRECTION_NONE;
    }

    public boolean canMoveChipWithNumber(int chipNumber) {
        MoveDirection moveDirection = directionMoveForChipWithNumber(chipNumber);
        return moveDirection != MoveDirection.MOVE_DIRECTION_NONE;
    }

    ///////// Move chip on free cell support
    public ArrayList<Integer> chipNumbersBetweenEmptyCellAndChip(int chipNumber) {
        Position myChipPosition = positionForChipWithNumber(chipNumber);
        Position emptyChipPosition = positionForChipWithNumber(missedChipNumber);

        // Math.signum reduces each offset to -1, 0 or 1, giving a unit step along the shared row
        // or column.
        int colsDir = myChipPosition.column - emptyChipPosition.column;
        colsDir = (int) Math.signum(colsDir);
        int rowsDir = myChipPosition.row - emptyChipPosition.row;
        rowsDir = (int) Math.signum(rowsDir);

        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int column = emptyChipPosition.column + colsDir, row = emptyChipPosition.row + rowsDir;
             column != myChipPosition.column || row != myChipPosition.row;
             column += colsDir, row += rowsDir) {
            Position chipPosition = new Position(row, column);
            int betweenChipNumber = chipNumberAtPosition(chipPosition);
            list.add(betweenChipNumber);
        }
        list.add(chipNumber);
        return list;
    }

    /**
     * Returns the chips moved, nearest the empty cell first, or null when the chip is not in line
     * with the empty cell.
     */
    public ArrayList<Integer> moveChipWithNumber(int chipNumber) {
        ArrayList<Integer> chipsForMove = null;
        if (canMoveChipWithNumber(chipNumber)) {
            chipsForMove = chipNumbersBetweenEmptyCellAndChip(chipNumber);
            // Order matters: each swap moves the empty cell one step toward the chip. For the list
            // [a, b, c] from (0,0), the empty cell passes (0,1) and (0,2) and ends at (0,3).
            for (int moveChipNumber : chipsForMove) {
                moveChipWithNumberToEmptyCell(moveChipNumber);
            }
        }

        return chipsForMove;
    }

    ///////// Check for field solved
    public boolean isCompleted() {
        // Reading the chip at the target position and then its index gives that position's own
        // index, because each number appears once.
        int emptyCellIndex = indexOfChipWithNumber(missedChipNumber);
        int needsCellToBeEmpty = indexOfChipWithNumber(chipNumberAtPosition(emptyCellPosition));
        if (emptyCellIndex != needsCellToBeEmpty) {
            return false;
        }

        boolean checkOnEmptyCellPassed = false;
        // Cells before the empty one must hold their own index, and cells after it their index
        // minus one. With size 3 and the target at (0,0), cells 1 to 8 must hold 0 to 7.
        for (int cellIndex = 0; cellIndex < gameField.size(); cellIndex++) {
            if (emptyCellIndex == cellIndex) {
                checkOnEmptyCellPassed = true;
            } else {
                int chipNumber = gameField.get(cellIndex);
                int finishNumber = (checkOnEmptyCellPassed ? 1 : 0);
                if ((chipNumber + finishNumber) != cellIndex) {
                    return false;
                }
            }
        }

        return true;
    }

    ///////// Puts every chip into its solved place
    public void solve() {
        // Writing each index into its own cell leaves the empty marker in the last cell.
        for (int indexPosition = 0; indexPosition < gameField.size(); indexPosition++) {
            gameField.set(indexPosition, indexPosition);
        }
    }
}
