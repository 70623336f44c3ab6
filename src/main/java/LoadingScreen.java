/**
 * Stage-slot access under the name the new-season loader uses; the record layout and the
 * per-slot flags are those of Menu.syncStageSlot.
 */
public final class LoadingScreen {

    public static void show(boolean save, int slot) {
        Menu.syncStageSlot(save, slot);
    }
}
