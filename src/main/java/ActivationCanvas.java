/*
 * Shows a full-screen prompt that asks the player to pay for an in-game benefit by sending a text
 * message, sends it, and then returns to the game view or ends the app. activate picks a prompt
 * state from level. keyPressed answers a prompt by starting the send or by choosing a decline
 * state. paint draws the current state and also moves the flow on: the sending states check a
 * result flag and switch to a success or retry screen, and the success and decline states run
 * their action the next time they are painted. A pay count and a status byte are kept in the
 * "charge" record store between runs.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class ActivationCanvas extends Canvas {
    GameAppBase app;
    Display display;
    /**
     * Static, so it can be read without an instance; activate sets it and showMenu clears it.
     */
    static boolean active = false;
    /**
     * State codes: 10-12 are the prompts, 20-22 ask to retry, 30-32 report success, 40-42 are the
     * decline outcomes and 50-52 are sending. The last digit follows the level path: 0 for level
     * 1, 2 for level 2 and 1 for level 3.
     */
    byte state;
    public int level = 0;
    /**
     * 0 means no result yet, 1 sent, 2 failed; sendSms writes it and paint reads and clears it in
     * state 50.
     */
    byte sendResult = 0;
    /**
     * Serves both as the byte saved in the record store and as the flag that paint checks in state
     * 51.
     */
    byte status = 0;
    byte pendingFlag = 0;
    byte exitTimer = 0;
    /**
     * Starts at 1 and is replaced by the stored value when a record already exists.
     */
    int payCount = 1;
    String code = "YOUR_SERVICE_CODE";
    String port = "555000";

    public ActivationCanvas(GameAppBase app, Display display) {
        this.app = app;
        this.display = display;
        // On first run the store gets a new record holding only the count; saveState overwrites
        // that record later.
        if(!hasRecord()) {
            saveCount(this.payCount);
        } else {
            this.loadRecord();
        }

        // after the cutoff date the number gets the "1066" prefix
        if(isExpired(2007, 9, 31)) {
            port = new StringBuffer().append("1066").append(port).toString();
        }

    }

    public final void activate() {
        // Any other level leaves state unchanged, and paint then draws only the black fill.
        if(level == 1) {
            this.state = 10;
        } else if(level == 2) {
            this.state = 12;
        } else if(level == 3) {
            this.state = 11;
        }

        active = true;
        this.setFullScreenMode(true);
        this.display.setCurrent(this);
    }

    private void showMenu() {
        active = false;
        // The game view's showNotify repaints the display while this canvas is still current; the
        // cleared state keeps that late paint from counting the same send again.
        this.state = 0;
        this.display.setCurrent(this.app.gameView);
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        // Clears a fixed 128 by 150 area, and every label below is placed inside it.
        graphics.fillRect(0, 0, 128, 150);
        graphics.setColor(255, 255, 255);
        switch(this.state) {
        case 10:
            // Anchor 17 is HCENTER|TOP, so text is centred on x 64; 36 is LEFT|BOTTOM and 40 is
            // RIGHT|BOTTOM, which place the two answer labels in the bottom corners.
            graphics.drawString("激活并保存下关?", 64, 55, 17);
            graphics.drawString("信息费2元/条", 64, 75, 17);
            graphics.drawString("否", 0, 150, 36);
            graphics.drawString("是", 128, 150, 40);
            return;
        case 11:
            graphics.drawString("激活并保存本关?", 64, 55, 17);
            graphics.drawString("信息费2元/条", 64, 75, 17);
            graphics.drawString("否", 0, 150, 36);
            graphics.drawString("是", 128, 150, 40);
            return;
        case 12:
            graphics.drawString("发短信激活", 64, 55, 17);
            graphics.drawString("原地复活?", 64, 75, 17);
            graphics.drawString("信息费2元/条", 64, 95, 17);
            graphics.drawString("否", 0, 150, 36);
            graphics.drawString("是", 128, 150, 40);
            return;
        case 20:
            graphics.drawString("发送失败", 64, 55, 17);
            graphics.drawString("继续发送?", 64, 75, 17);
            graphics.drawString("否", 0, 150, 36);
            graphics.drawString("是", 128, 150, 40);
            return;
        case 21:
            graphics.drawString("发送失败", 64, 55, 17);
            graphics.drawString("继续发送?", 64, 75, 17);
            graphics.drawString("否", 0, 150, 36);
            graphics.drawString("是", 128, 150, 40);
            return;
        case 22:
            graphics.drawString("发送失败", 64, 55, 17);
            graphics.drawString("继续发送?", 64, 75, 17);
            graphics.drawString("否", 0, 150, 36);
            graphics.drawString("是", 128, 150, 40);
            return;
        case 30:
            graphics.drawString("发送成功", 64, 55, 17);
            // The action runs in the same paint that draws this text, and it calls showMenu, so
            // the success text is shown for only this one paint.
            this.onSendSuccess();
            return;
        case 31:
            graphics.drawString("发送成功", 64, 55, 17);
            this.onPartialSend();
            return;
        case 32:
            graphics.drawString("发送成功", 64, 55, 17);
            this.giveBonus();
            return;
        case 40:
            graphics.drawString("游戏即将退出", 64, 55, 17);
            // exitTimer starts at 0 and rises by one per paint in this state, so the app ends on
            // the 21st paint, when the value is 20.
            if(this.exitTimer == 20) {
                this.quitGame();
            }

            ++this.exitTimer;
            return;
        case 41:
            graphics.drawString("游戏即将退出", 64, 55, 17);
            if(this.exitTimer == 20) {
                this.quitAfterSend();
            }

            ++this.exitTimer;
            return;
        case 42:
            // Draws nothing and resumes the game on the first paint in this state.
            this.resumeGame();
            return;
        case 50:
            graphics.drawString("发送中...", 64, 55, 17);
            // sendSms sets sendResult before it returns, so the first paint here sees 1 or 2.
            // Resetting it to 0 makes a later send start from a clean result.
            if(this.sendResult != 0) {
                if(this.sendResult == 1) {
                    this.state = 30;
                    this.sendResult = 0;
                } else if(this.sendResult == 2) {
                    this.state = 20;
                    this.sendResult = 0;
                }
            }

            return;
        default:
            return;
        case 51:
            graphics.drawString("发送中...", 64, 55, 17);
            if(this.status != 0) {
                // startSend sets status to 1 right after sendSms returns, so this check moves on
                // to 31.
                if(this.status == 1) {
                    this.state = 31;
                    this.status = 0;
                } else if(this.status == 2) {
                    this.state = 21;
                    this.status = 0;
                }
            }

            return;
        case 52:
            graphics.drawString("发送中...", 64, 55, 17);
            if(this.pendingFlag != 0) {
                // startSend sets pendingFlag to 1 after the send, and both values lead to 32.
                if(this.pendingFlag == 1) {
                    this.state = 32;
                    this.pendingFlag = 0;
                } else if(this.pendingFlag == 2) {
                    this.state = 32;
                    this.pendingFlag = 0;
                }
            }

            return;
        }
    }

    public final void keyPressed(int keyCode) {
        // Negative key codes are made positive, so 21 and 22 match whichever sign the device
        // reports.
        if(keyCode < 0) {
            keyCode = 0 - keyCode;
        }

        switch(this.state) {
        case 10:
            // In every prompt and retry state, 22 starts or retries the send, 21 picks that path's
            // decline state and any other key is ignored.
            if(keyCode == 22) {
                this.startSend();
            } else if(keyCode == 21) {
                this.state = 40;
            }
            break;
        case 11:
            if(keyCode == 22) {
                this.startSend();
            } else if(keyCode == 21) {
                this.state = 41;
            }
            break;
        case 12:
            if(keyCode == 22) {
                this.startSend();
            } else if(keyCode == 21) {
                this.state = 42;
            }
            break;
        case 20:
            if(keyCode == 22) {
                this.startSend();
            } else if(keyCode == 21) {
                this.state = 40;
            }
            break;
        case 21:
            if(keyCode == 22) {
                this.startSend();
            } else if(keyCode == 21) {
                this.state = 41;
            }
            break;
        case 22:
            if(keyCode == 22) {
                this.startSend();
            } else if(keyCode == 21) {
                this.state = 42;
            }
        }

    }

    private void quitGame() {
        this.app.notifyDestroyed();
    }

    private void quitAfterSend() {
        this.status = 2;
        // Status 2 is saved before notifyDestroyed, so loadRecord restores it on the next launch.
        saveState(this.payCount, this.status);
        this.app.notifyDestroyed();
    }

    private void resumeGame() {
        PieceController.state = 19;
        this.showMenu();
    }

    private void onSendSuccess() {
        this.app.gameView.active = true;
        // The count is raised and saved together with the current status; for example, a first
        // payment changes 1 to 2.
        ++this.payCount;
        saveState(this.payCount, this.status);
        this.showMenu();
    }

    private void onPartialSend() {
        this.status = 1;
        saveState(this.payCount, this.status);
        this.showMenu();
    }

    private void giveBonus() {
        GameView.ammo = 8;
        this.showMenu();
    }

    private void startSend() {
        // The state is set before sending so that paint checks the matching flag. Levels 2 and 3
        // set their flag after the send returns.
        if(this.level == 1) {
            this.state = 50;
            this.sendSms(this.code, this.port);
        } else if(this.level == 2) {
            this.state = 52;
            this.sendSms(this.code, this.port);
            this.pendingFlag = 1;
        } else if(this.level == 3) {
            this.state = 51;
            this.sendSms(this.code, this.port);
            this.status = 1;
        }

    }

    private void sendSms(String text, String number) {
        try {
            String address = "sms://";
            address = (new StringBuffer())
                    .append(address)
                    .append(number)
                    .toString();
            MessageConnection connection = (MessageConnection) Connector.open(address);
            TextMessage message = (TextMessage) connection.newMessage("text");
            message.setPayloadText(text);
            connection.send(message);
            this.sendResult = 1;
            return;
        } catch (Exception e) {
            // Any exception from opening, building or sending the message sets the result to 2,
            // and paint then shows the retry prompt.
            this.sendResult = 2;
        }
    }

    private static void saveCount(int count) {
        try {
            RecordStore store;
            ByteArrayOutputStream bytes;
            DataOutputStream out;
            (out = new DataOutputStream(bytes = new ByteArrayOutputStream())).writeInt(count);
            byte[] data = bytes.toByteArray();
            (store = RecordStore.openRecordStore("charge", true)).addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }

    }

    private static void saveState(int count, byte status) {
        try {
            RecordStore store;
            ByteArrayOutputStream bytes;
            DataOutputStream out;
            (out = new DataOutputStream(bytes = new ByteArrayOutputStream())).writeInt(count);
            // The record becomes 5 bytes: the count, then the status byte.
            out.writeByte(status);
            byte[] data = bytes.toByteArray();
            (store = RecordStore.openRecordStore("charge", true)).setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }

    }

    private void loadRecord() {
        try {
            RecordStore store;
            DataInputStream in;
            in = new DataInputStream(new ByteArrayInputStream((store = RecordStore.openRecordStore("charge", false)).getRecord(store.getNumRecords())));
            // The count is read before the status, so a 4-byte record written by saveCount still
            // restores the count, and the failed byte read leaves status at 0.
            this.payCount = in.readInt();
            this.status = in.readByte();
            store.closeRecordStore();
        } catch (Exception e) {
        }

    }

    private static boolean hasRecord() {
        int count = 0;

        try {
            RecordStore store;
            // Opening with create set to false throws when the store does not exist, and the count
            // then stays 0.
            count = (store = RecordStore.openRecordStore("charge", false)).getNumRecords();
            store.closeRecordStore();
        } catch (Exception e) {
            // no store yet
        }

        // True only when the store exists and holds at least one record.
        return count == 0?false:true;
    }

    private static boolean isExpired(int year, int month, int day) {
        Calendar now = Calendar.getInstance();
        Calendar limit;
        // fields: 1 = YEAR, 2 = MONTH (0-based), 5 = DAY_OF_MONTH
        (limit = Calendar.getInstance()).set(1, year);
        limit.set(2, month);
        limit.set(5, day);
        return now.after(limit)?true:false;
    }
}
