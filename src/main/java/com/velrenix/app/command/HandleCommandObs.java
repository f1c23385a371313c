package com.velrenix.app.command;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

/**
 * Maps Message.what values to commands. handle() is called from the handler's handleMessage, so
 * every command runs on that handler's thread.
 */
public class HandleCommandObs {

    public interface Command {
        void run(Message msg);
    }

    private final SparseArray<Command> mCommands = new SparseArray<>();

    /**
     * handler is the one whose handleMessage calls handle(); commands run there, nothing is posted.
     */
    public HandleCommandObs(Handler handler) {
    }

    /**
     * A later registration for the same what replaces the earlier one.
     */
    public void register(int what, Command cmd) {
        mCommands.put(what, cmd);
    }

    /**
     * Runs the command registered for msg.what; an unknown what does nothing.
     */
    public void handle(Message msg) {
        Command cmd = mCommands.get(msg.what);
        if (cmd != null)
            cmd.run(msg);
    }
}
