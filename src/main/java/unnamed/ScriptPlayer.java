/*
 * Reads one chapter's binary script into a queue of string-array commands, then plays them against
 * a Board over repeated calls. loadScript turns each record into an array whose element 0 is the
 * command id and whose other elements are its fields as decimal strings. It appends that array to
 * commandQueue. processQueue first moves at most the front command into activeCommands, when that
 * command's rule allows it. It then runs each active command and drops it once its Board call
 * returns true. commandQueue and activeCommands belong to each instance, but loopCount is static
 * and is shared by every instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

// 脚本播放器：加载脚本文件，每帧维护指令队列。
public final class ScriptPlayer {
    
    /**
     * Board that the active commands act on; it is fixed by the constructor.
     */
    public Board playField;
    /**
     * FIFO of String[] records waiting to start. loadScript appends to it, and processQueue reads
     * and removes only index 0.
     */
    public Vector commandQueue;
    /**
     * Commands that have started. Each entry is retried on every processQueue call until its case
     * removes it.
     */
    public Vector activeCommands;
    /**
     * A script index selects the resource /script/<name>.dat; for example, index 2 loads
     * /script/chapterTwo.dat. An index outside 0..12 throws ArrayIndexOutOfBoundsException before
     * any stream is opened, outside the try block.
     */
    public static final String[] chapterNames = { 
        "perface", "chapterOne", "chapterTwo", "chapter3", "chapter4", 
        "chapter5", "chapter6", "chapter7", "chapter8", "chapter9", 
        "chapter10", "chapter11", "chapter12"
    };
    /**
     * Static, so one count is shared by every player. Command 9 increments it once per pass and
     * resets it to 0 when the command ends.
     */
    public static int loopCount = 0;

    public ScriptPlayer(Board pPlayFieldEngine) {
        super();
        this.commandQueue = new Vector();
        this.activeCommands = new Vector();
        this.playField = pPlayFieldEngine;
    }

    /**
     * The file holds a big-endian short command count, then that many records. Each record is a
     * command byte followed by that command's fields. The queue is never cleared here, so a second
     * load queues its commands behind whatever is still waiting.
     */
    public final void loadScript(int pScriptIndex) {
        // If the resource is missing, the stream is null: the first read throws, the catch prints
        // the error, and close fails silently in the finally block.
        InputStream inputStream = "".getClass().getResourceAsStream(
            new StringBuffer().append("/script/").append(
                chapterNames[pScriptIndex]).append(".dat").toString());
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        System.out.println("=====================");
        try {
            // The count is a signed short, so a negative value reads no commands at all.
            short pCmdNum=dataInputStream .readShort();
 
            // A short or corrupt file ends the loop at the failing read. Commands parsed before
            // that point stay queued.
            for (int i=0;i<pCmdNum;i++) {
                byte scriptCmd = dataInputStream.readByte();
                System.out.println(new StringBuffer("scriptIndex=====================").append(scriptCmd).toString());
                
                //
                // strs holds the command as strings, as follows:
                //   0:cmd id
                //   1~N: command para.
                //
                String[] strs=null;
                switch (scriptCmd) {
                // Five shorts and a trailing byte, stored in read order so that processQueue case
                // 1 can parse them back by position.
                case 1:
                    {
                        short srcId1 = dataInputStream.readShort();
                        short dstId1 = dataInputStream.readShort();
                        short dstId2 = dataInputStream.readShort();
                        short deviation = dataInputStream.readShort();
                        short chessId = dataInputStream.readShort();
                        byte condition = dataInputStream.readByte();
                        strs = new String[7];
                        strs[0] = "1";
                        strs[1] = new StringBuffer().append(srcId1).toString();
                        strs[2] = new StringBuffer().append(dstId1).toString();
                        strs[3] = new StringBuffer().append(dstId2).toString();
                        strs[4] = new StringBuffer().append(deviation).toString();
                        strs[5] = new StringBuffer().append(chessId).toString();
                        strs[6] = new StringBuffer().append(condition).toString();
                    }
                    break;
                // A single short id, which processQueue case 2 passes to removeSpriteById.
                case 2:
                    {
                        short index = dataInputStream.readShort();
                        strs = new String[2];
                        strs[0] = "2";
                        strs[1] = new StringBuffer().append(index).toString();
                    }
                    break;
                // Two shorts stored as strings. Execution does nothing for id 3 beyond holding the
                // command active.
                case 3:
                    {
                        short key = dataInputStream.readShort();
                        short len = dataInputStream.readShort();
                        strs = new String[3];
                        strs[0] = "3";
                        strs[1] = new StringBuffer().append(key).toString();
                        strs[2] = new StringBuffer().append(len).toString();
                    }
                    break;
                case 4:
                    {
                        short lifeTime = dataInputStream.readShort();
                        strs = new String[2];
                        strs[0] = "4";
                        strs[1] = new StringBuffer().append(lifeTime).toString();
                    }
                    break;
                case 5:
                    {
                        short chessId1 = dataInputStream.readShort();
                        strs = new String[2];
                        strs[0] = "5";
                        strs[1] = new StringBuffer().append(chessId1).toString();
                    }
                    break;
                // Reads the same two-short layout as command 3 and is queued with id "3", so
                // processQueue treats it as command 3.
                case 6:
                    {
                        short key = dataInputStream.readShort();
                        short len = dataInputStream.readShort();
                        strs = new String[3];
                        strs[0] = "3";
                        strs[1] = new StringBuffer().append(key).toString();
                        strs[2] = new StringBuffer().append(len).toString();
                    }
                    break;
                case 7:
                    {
                        // readUTF reads a two-byte length followed by modified UTF-8 text. The
                        // text is stored as-is, and the two bytes after it are stored as numbers.
                        String text = dataInputStream.readUTF();
                        byte techType = dataInputStream.readByte();
                        byte font = dataInputStream.readByte();
                        strs = new String[4];
                        strs[0] = "7";
                        strs[1] = text;
                        strs[2] = new StringBuffer().append(techType).toString();
                        strs[3] = new StringBuffer().append(font).toString();
                    }
                    break;
                // Two shorts and a byte. processQueue case 8 hands them to stepToward in the same
                // order.
                case 8:
                    {
                        short srcID = dataInputStream.readShort();
                        short dstID = dataInputStream.readShort();
                        byte dstPos = dataInputStream.readByte();
                        strs = new String[4];
                        strs[0] = "8";
                        strs[1] = new StringBuffer().append(srcID).toString();
                        strs[2] = new StringBuffer().append(dstID).toString();
                        strs[3] = new StringBuffer().append(dstPos).toString();
                    }
                    break;
                case 9:
                    {
                        // The stored value becomes the call limit that command 9 counts loopCount
                        // against.
                        short loopId = dataInputStream.readShort();
                        strs = new String[2];
                        strs[0] = "9";
                        strs[1] = new StringBuffer().append(loopId).toString();
                    }
                    break;
                case 10:
                    {
                        short posId = dataInputStream.readShort();
                        short animationId = dataInputStream.readShort();
                        // This byte becomes strs[3], which processQueue case 10 reads to decide
                        // whether the command waits for other commands.
                        byte mode = dataInputStream.readByte();
                        byte effectId = dataInputStream.readByte();
                        strs = new String[5];
                        strs[0] = "10";
                        strs[1] = new StringBuffer().append(posId).toString();
                        strs[2] = new StringBuffer().append(animationId).toString();
                        strs[3] = new StringBuffer().append(mode).toString();
                        strs[4] = new StringBuffer().append(effectId).toString();
                    }
                    break;
                default:
                    // Unknown commands are skipped.
                    continue;
                }
                // Records are queued in file order, and that order is the order they start in.
                commandQueue.addElement(strs);
            }
        } catch (Exception ex) {
            // The error is only printed and not rethrown, so a caller cannot tell a failed load
            // from a short script.
            ex.printStackTrace();
        } finally {
            try {
                // Closing the DataInputStream also closes the resource stream under it.
                dataInputStream.close();
            } catch (Exception ex) {
            }
        }
    }
    
    
    /**
     * Meant to run once per frame. At most one queued command starts per call, and then every
     * active command gets a step.
     */
    public final void processQueue()
        {
        // Check if there is any command in the queue.              
        if (!commandQueue.isEmpty()) {
            
            // Peeks at the front without removing it, so a command that cannot start yet is simply
            // retried on the next call.
            String cmd[]=(String[])commandQueue.elementAt(0);
            // The id is parsed back from the string that loadScript stored in element 0.
            int cmdId=Integer.parseInt(cmd[0]);
            switch (cmdId)
                    {
                    // These ids start only when nothing is active, so they run strictly one after
                    // another in queue order.
                    case 1 :
                    case 2 :
                    case 3 :
                    case 4 :
                    case 5 :
                    case 6 :
                    case 7 :
                    case 9 :
                        {
                            if (activeCommands.isEmpty()) {
                                System.out.println("\u5220\u9664\u521b\u5efa\u6307\u4ee4");
                                activeCommands.addElement(commandQueue.elementAt(0));
                                // Remove the front command of the queue.
                                commandQueue.removeElementAt(0);
                            }
                        }
                        break;
                        
                    // Command 8 follows the same rule and starts only on an empty active list.
                    case 8 :
                        {
                            if (activeCommands.isEmpty()) {
                                activeCommands.addElement(commandQueue.elementAt(0));
                                // Remove the front command of the queue.
                                commandQueue.removeElementAt(0);
                            }
                        }
                        break;
                    case 10 : 
                        
                        // A zero flag waits for the active commands to finish; otherwise the command starts at once.
                        int startAtOnce = Short.parseShort(cmd[3]);
                        // For example, a mode byte of 0 waits for the list to empty, while 1
                        // starts alongside whatever is already running.
                        if (startAtOnce == 0){
                            if (activeCommands.isEmpty()){
                                activeCommands.addElement(commandQueue.elementAt(0));
                                // Remove the front command of the queue.
                                commandQueue.removeElementAt(0);
                            }
                        } else {
                            activeCommands.addElement(commandQueue.elementAt(0));
                            // Remove the front command of the queue.
                            commandQueue.removeElementAt(0);
                        }
                        break;
                    }
            }
        // The execution phase also runs when the queue is empty, so commands that have already
        // started keep advancing.
        if (!activeCommands.isEmpty()) {
            
            // The size is re-read on every pass because the cases remove entries from the vector
            // in place.
            for (int i=0;i<activeCommands.size();i++){
                String cmd[]=(String[])activeCommands.elementAt(i);
                int cmdId=Integer.parseInt(cmd[0]);                
                switch(cmdId){
                // The six fields go to dispatchCommand. The command leaves the active list only
                // when that call returns true; otherwise it is retried on the next call.
                case 1:
                    short spawnId=Short.parseShort(cmd[1]);
                    short spawnKind=Short.parseShort(cmd[2]);
                    short spawnX=Short.parseShort(cmd[3]);
                    short spawnY=Short.parseShort(cmd[4]);                    
                    short spawnAction=Short.parseShort(cmd[5]);                    
                    byte spawnFacing=Byte.parseByte(cmd[6]);
                    if (playField.dispatchCommand(spawnId,spawnKind,spawnX,spawnY,spawnAction,spawnFacing)){
                        activeCommands.removeElementAt(i);
                    }
                    break;
                case 2:
                    // The sprite id is parsed back to an int. The command stays active until
                    // removeSpriteById reports success.
                    int actorId=Integer.parseInt(cmd[1]);
                    if (playField.removeSpriteById(actorId)) {
                        activeCommands.removeElementAt(i);
                    }
                    break;
                // Ids 3 to 6 take no action here and remove nothing.
                case 3:
                    break;
                case 4:
                    break;
                case 5:
                    break;
                case 6:
                    break;
                case 7:
                    // Copies the text, type and font fields into a one-row array. The command is
                    // removed from the active list on its first pass.
                    String temp[][]=new String[1][3];
                    temp[0][0] = cmd[1];
                    temp[0][1] = cmd[2];
                    temp[0][2] = cmd[3];
                    activeCommands.removeElementAt(i);
                    break;
                case 8:
                    // The source id, target and kind are passed to stepToward on each call until
                    // it returns true.
                    int srcId=Integer.parseInt(cmd[1]);
                    int destinationX=Integer.parseInt(cmd[2]);
                    int spriteKind=Integer.parseInt(cmd[3]);                    
                    if(playField.stepToward(srcId,destinationX,spriteKind)){
                        activeCommands.removeElementAt(i);
                    }
                    break;
                case 9:
                    // Counts calls until the given number is exceeded.
                    int callLimit=Integer.parseInt(cmd[1]);
                    // With callLimit k the command stays active for k + 1 calls, e.g. callLimit 3 ends on the
                    // fourth call.
                    loopCount++;                 	                    
                    if (loopCount > callLimit) {
                        loopCount = 0;
                        activeCommands.removeElementAt(i);
                    }
                    break;
                case 10:
                    // Position, animation id and start frame go to Board.setAnimationById. This is
                    // a static call on Board, not a call on playField. The command ends when that
                    // call returns true.
                    int posId=Integer.parseInt(cmd[1]);
                    int animationId=Integer.parseInt(cmd[2]);
                    byte startFrameIndex=Byte.parseByte(cmd[3]);
                    Byte.parseByte(cmd[4]); 
                    if(Board.setAnimationById(posId,animationId,startFrameIndex)){
                        activeCommands.removeElementAt(i);
                    } 
                    break;
                }
            }
        }
    }
}
