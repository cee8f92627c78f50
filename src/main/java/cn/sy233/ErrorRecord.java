/*
 * Data holder for one queued error report; FlushTask sends only its time and message.
 */
package cn.sy233;

public class ErrorRecord {
    public long id;
    public long time;
    public String message;
    public int level;
    public int state=0;
}
