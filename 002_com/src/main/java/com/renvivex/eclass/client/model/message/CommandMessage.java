/*
 * Base class for command messages. It holds the header values that all subclasses inherit: subject
 * code, sequence, version, command type, command id and the raw JSON text. It turns a message into
 * JSON or a debug string by reflection. toJsonString reads only the fields declared below
 * CommandMessage, so the header values never reach the JSON body, while toString reads every field
 * up to Object except the raw JSON text. Adding a field to a subclass is enough for it to appear
 * in both outputs.
 */
package com.renvivex.eclass.client.model.message;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommandMessage {

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    /**
     * Json text of whole message.
     */
    private String mJsonString;

    private String subjectCode;

    public String getJsonString() {
        return mJsonString;
    }

    public void setJsonString(String jsonString) {
        this.mJsonString = jsonString;
    }


    private int mSequence;

    public int getSequence() {
        return mSequence;
    }

    public void setSequence(int sequence) {
        this.mSequence = sequence;
    }

    private byte mVersion = 2;

    public byte getVersion() {
        return mVersion;
    }

    public void setVersion(byte version) {
        this.mVersion = version;
    }

    private byte mCommandType;

    public byte getCommandType() {
        return mCommandType;
    }

    public void setCommandType(byte commandType) {
        this.mCommandType = commandType;
    }

    private int mCommandId;

    public int getCommandId() {
        return mCommandId;
    }

    public void setCommandId(int commandId) {
        this.mCommandId = commandId;
    }

    /**
     * Walks from the runtime class up toward CommandMessage and puts each declared field under its
     * own name, static ones included. A subclass's fields are put before its parent's, so a parent
     * field of the same name replaces the child's value. Returns an empty string when no field was
     * put, as for EmptyMessage, which declares none.
     */
    public String toJsonString() {
        JSONObject object = new JSONObject();
        Class cls = getClass();
        boolean noField = true;
        // Only the subclass fields are serialized, not the base message fields
        while (cls != CommandMessage.class && cls != Object.class) {
            Field[] fieldArray = cls.getDeclaredFields();
            for (Field field : fieldArray) {
                field.setAccessible(true);
                try {
                    // A field whose read or put throws is printed and skipped, and it does not
                    // clear noField.
                    Object value = field.get(this);
                    object.put(field.getName(), value);
                    noField = false;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            cls = cls.getSuperclass();
        }
        return noField ? "" : object.toString();
    }

    /**
     * Lists every field from the runtime class up through CommandMessage, so header values are
     * included, and skips only mJsonString. Each entry is name:value followed by a comma and two
     * spaces; for example, a FinishExamRequest starts "[discard:true,  " and then lists the base
     * fields. A field that cannot be read shows as null.
     */
    @Override
    public String toString() {
        Object value = null;
        Field[] fieldArray = null;
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        Class cls = getClass();
        while (cls != Object.class) {
            fieldArray = cls.getDeclaredFields();
            for (Field f : fieldArray) {
                if (f.getName().equals("mJsonString")) {
                    continue;
                }
                f.setAccessible(true);
                value = null;
                try {
                    value = f.get(this);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                sb.append(f.getName()).append(":").append(value).append(",  ");
            }
            cls = cls.getSuperclass();
        }
        // A separator follows every value, so lastIndexOf finds the trailing one even when a value
        // itself contains a comma and two spaces.
        int i = sb.lastIndexOf(",  ");
        if (i != -1) {
            sb.replace(i, sb.length(), "");
        }
        sb.append("]");
        return sb.toString();
    }
}
