/**
 * Constant tables shared by the game classes; GameState implements it.
 */
public interface Tables
{

    /**
     * Role of each midfielder, one row per formation record of /d and in the same order. A row
     * lists the midfield slots from left to right: 0 DM, 1 CM, 2 LM, 3 RM, 4 AM, 5 LW, 6 RW. A
     * role r asks for position bit 6 + r and is labelled with text 342 + r. Formations come in
     * groups of three with the same shape: 4-4-2, 4-3-3, 4-5-1, 3-5-2, 5-3-2 and 3-4-3.
     */
    public static final byte formationTable[][] = {
        {
            2, 1, 1, 3
        }, {
            2, 0, 4, 3
        }, {
            5, 1, 1, 6
        }, {
            1, 1, 1
        }, {
            1, 0, 1
        }, {
            1, 4, 1
        }, {
            2, 1, 0, 1, 3
        }, {
            2, 1, 4, 1, 3
        }, {
            5, 1, 0, 1, 6
        }, {
            2, 1, 0, 1, 3
        }, {
            2, 1, 4, 1, 3
        }, {
            5, 1, 1, 1, 6
        }, {
            1, 1, 1
        }, {
            1, 0, 1
        }, {
            1, 4, 1
        }, {
            2, 1, 1, 3
        }, {
            2, 0, 4, 3
        }, {
            5, 1, 1, 6
        }
    };
}
