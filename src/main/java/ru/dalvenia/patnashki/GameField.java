package ru.dalvenia.patnashki;

import java.util.Random;

/**
 * Field shuffled only by legal slides of the empty cell, so every mixed field can be solved.
 */
public class GameField {

    /** Coordinate Array by X*/
    private int emptyX;
    /** Coordinate Array by Y*/
    private int emptyY;
    /** Size on coordinate X*/
    private int sizeX;
    /** Size on coordinate Y*/
    private int sizeY;

    GameField(int X, int Y){
        sizeX = X;
        sizeY = Y;
    }

    /**
     * Search emptyCoords (0) in two-dimensional array
     *
     * @param field In this array we will find empty place
     * @return An array with the cell coordinates
     */
    public int[] searchEmptyCoordinate(int[][] field){
        int[] resCoord = new int[2];
        for(int i = 0; i < sizeX; i++){
            for(int j = 0; j < sizeY; j++){
                // The break leaves only the inner loop. With more than one 0 the last match wins.
                // With none, {0, 0} is returned and the empty cell stays as it was.
                if(field[i][j] == 0){
                    resCoord[0] = i;
                    emptyX = i;
                    resCoord[1] = j;
                    emptyY = j;
                    break;
                }
            }
        }
        return resCoord;
    }

    /**
     * Mixes the cells of the existing field for the game
     */
    int[][] mixField(int[][] field){
        //Just make 200 random changes
        for(int i = 0; i < 200; i++){
            field = move(field);
        }
        return field;
    }

    /**
     * Mixes the cells with peculiar field
     *
     * @param field Field for mixin
     * @param xEmpty Arrays coordinate of empty place by X
     * @param yEmpty Arrays coordinate of empty place by Y
     * @return Mixed field
     */
    int[][] mixField(int[][] field, int xEmpty, int yEmpty){
        emptyX = xEmpty;
        emptyY = yEmpty;
        for(int i = 0; i < 150; i++){
            field = move(field);
        }
        return field;
    }

    /**
     * Make a one random change (swap one cell)
     */
    private int[][] move(int[][] field){

        int xForChange = emptyX;
        int yForChange = emptyY;

        Random newRandom = new Random();
        int num = 0;
        int[][] newCoord = new int[4][2];

        // Collects up to four in-bounds neighbours of the empty cell. On a 1x1 field num stays 0
        // and nextInt throws.
        if(emptyX + 1 < sizeX)
        {
            newCoord[num][0] = emptyX + 1;
            newCoord[num][1] = emptyY;
            num++;
        }
        if(emptyX - 1 >= 0)
        {
            newCoord[num][0] = emptyX - 1;
            newCoord[num][1] = emptyY;
            num++;
        }
        if(emptyY + 1 < sizeY)
        {
            newCoord[num][0] = emptyX;
            newCoord[num][1] = emptyY + 1;
            num++;
        }
        if(emptyY - 1 >= 0)
        {
            newCoord[num][0] = emptyX;
            newCoord[num][1] = emptyY - 1;
            num++;
        }

        int ran = newRandom.nextInt(num);

        emptyX = newCoord[ran][0];
        emptyY = newCoord[ran][1];


        // Swaps the empty cell with the chosen neighbour. The empty cell is now at that
        // neighbour's position.
        int change = field[xForChange][yForChange];
        field[xForChange][yForChange] = field[emptyX][emptyY];
        field[emptyX][emptyY] = change;



        return field;
    }

    /**
     * Grid for the field
     */
    public int[] CreateFieldGrid(int gridStep, int sizeCanvas, int sizeField){
        int[] grid = new int[sizeField];
        grid[0] = 0;
        for(int i = 1; i < sizeField; i++){
            // grid[i] = i * gridStep. E.g. step 100 with 4 cells gives 0, 100, 200, 300.
            grid[i] = grid[i-1] + gridStep;
        }
        return grid;
    }

    /**
     * Give the cell number, in which is located the empty place
     *
     * @return Coordinate X of arrays for empty place
     */
    public int giveEmptyX(){
        return emptyX;
    }

    /**
     * Give the cell number, in which is located the empty place
     *
     * @return Coordinate Y of arrays for empty place
     */
    public int giveEmptyY(){
        return emptyY;
    }

    /**
     * Get the cell index on the grid for a touch coordinate
     */
    public int getCoordinate(float axis, int fieldLength, int[] grid){
        int res = fieldLength - 1;
        for(int i = 1; i < fieldLength; i++){
            if(axis < grid[i]){
                res = i - 1;
                break;
            }
        }
        return res;
    }
}
