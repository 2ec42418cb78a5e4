/*
 * Keeps one GameState of scores, move counters, phase and result in a device record store, reached
 * through the lazily created getInstance singleton. The first getInstance opens or creates the
 * store and calls load, which either adds the current state as the first record or reads the last
 * record back. save later overwrites that same record id. writeTo and readFrom must keep the same
 * field order, because the record is a bare sequence of ints, a boolean and bytes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameStorage {
    static GameStorage instance;
    /**
     * Shared store handle, null until an open succeeds; save and load do nothing while it is null.
     */
    private static RecordStore store = null;
    /**
     * Record id that load found or created; save writes to it, so load has to run first.
     */
    private int id;

    /**
     * Built before the store is opened on first use, so the save inside reset does nothing then.
     */
    GameState state = new GameState();

    private static final String STORE_NAME = "GR_XIANG_QI";

    private GameStorage() {
    }

    public GameState getState() {
        return state;
    }

    public static GameStorage getInstance() {
        if(null == instance) {
            instance = new GameStorage();
        }

        if(store==null) {
            try {
                // If opening throws, store stays null and the exception is dropped, so the next
                // getInstance call tries again.
                store = RecordStore.openRecordStore(STORE_NAME, true);// 打开这个记录表,如果没有则新建
                instance.load();
            } catch (Exception e) {
            }
        }


        return instance;
    }

    public void save() {
        if (store != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            DataOutputStream dos = new DataOutputStream(baos);

            state.writeTo(dos);

            byte[] b = baos.toByteArray();

            try {
                store.setRecord(id, b, 0, b.length);
            } catch (RecordStoreException e) {
                System.out.println("save failed.");
            }
        }
    }

    /**
     * Returns 1 only after a stored record was read into state, and 0 when the store is unopened,
     * was empty (a new record is then written) or the read failed.
     */
    public int load() {
        if (store != null) {
            byte[] temp = null;
            try {

                if (store.getNumRecords() == 0) {
                    // 说明表是空的，没有任何记录
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    DataOutputStream dos = new DataOutputStream(baos);
                    // 接下来写入记录

                    state.writeTo(dos);

                    byte[] b = baos.toByteArray();

                    this.id = store.addRecord(b, 0, b.length);
                    return 0;
                }

                // Reads the record whose id is one below the next id to be assigned; a next id of
                // 0 or less returns 0.
                this.id = store.getNextRecordID();

                if (this.id > 0) {
                    this.id--;
                } else {
                    return 0;
                }

                temp = store.getRecord(this.id);
                if (temp == null)
                    return 0;

                ByteArrayInputStream in = new ByteArrayInputStream(temp);

                DataInputStream d = new DataInputStream(in);

                // readFrom catches its own IOException, so a short record still returns 1 with the
                // fields read up to that point.
                state.readFrom(d);
            } catch (Exception e) {
                System.out.println("load failed.");
                return 0;
            }
            return 1;
        }

        return 0;
    }

    class GameState
    {
        public int wins;
        public int losses;
        public int draws;
        public int score;
        public byte phase;
        public int growStep;
        public int growThreshold;
        public boolean clubSeen;
        public byte sound;
        public byte mode;



        public GameState() {
            reset();
        }

        public void reset() {
            wins = 0;
            losses = 0;
            draws = 0;
            score = 0;
            growStep = 100;
            growThreshold = 200;
            phase = 0;
            clubSeen = false;
            sound = 0;
            mode = 0;
            // Persists the cleared state once the store is open.
            GameStorage.this.save();
        }

        /**
         * When score reaches growThreshold, the threshold grows by growStep and growStep
         * becomes the old threshold: starting from 200 and 100 it goes 300, 500, 800, and phase
         * rises once per call.
         */
        public void expandIfNeeded() {
            if (score >= growThreshold) {
                int oldThreshold = growThreshold;
                growThreshold += growStep;
                growStep = oldThreshold;
                phase++;
            }
        }

        /**
         * 当接手浵游戏时候，读取数据
         * <p>
         * 参数：
         * <DataInputStream> Datainputstream对象
         */
        private void readFrom(DataInputStream d) {
            try {
                wins = d.readInt();
                losses = d.readInt();
                draws = d.readInt();
                score = d.readInt();
                clubSeen = d.readBoolean();
                growStep = d.readInt();
                growThreshold = d.readInt();
                phase = d.readByte();
                sound = d.readByte();
                mode = d.readByte();
            } catch (IOException e) {
                System.out.println("read error!");
            }
        }



        /**
         * 游戏保存时候，写入数据
         * <p>
         * 参数：
         * <DataOutputStream> DataOutputStream对象
         */
        private void writeTo(DataOutputStream dos) {

            try {

                // write data class info
                dos.writeInt(wins);
                dos.writeInt(losses);
                dos.writeInt(draws);
                dos.writeInt(score);
                dos.writeBoolean(clubSeen);
                dos.writeInt(growStep);
                dos.writeInt(growThreshold);
                dos.writeByte(phase);
                dos.writeByte(sound);
                dos.writeByte(mode);

            } catch (IOException e) {
                System.out.println("save failed.");
            }
        }
    }


}
