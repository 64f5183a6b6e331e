/*
 * Counts, per message number, how often a message was received and how often it was played,
 * keeping the counts in a private SharedPreferences file named statisticsFile. Each count lives
 * under a key built from the number and the event, such as message-7-played, and reads as 0 while
 * the key is absent.
 */
package net.dorrobex.misyren_motorist.logger;

import android.content.Context;
import android.content.SharedPreferences;

public class StatisticsLogger {

  private Context context;
  private SharedPreferences log;


  public StatisticsLogger(Context context){
    this.context = context.getApplicationContext();
    this.log = context.getSharedPreferences("statisticsFile", Context.MODE_PRIVATE);
  }


  public void messagePlayed(int messageNumber){
    // Locking this logger makes the read, increment and write one step, so two concurrent calls on
    // it cannot both read 4 and both write 5.
    synchronized (this) {
      String msgVal = "message-" + messageNumber + "-played";
      int val = log.getInt(msgVal, 0);
      val++;
      // apply updates the in-memory map at once and writes to disk in the background, so the
      // getters see the new count immediately.
      log.edit().putInt(msgVal, val).apply();
    }
  }

  public void messageReceived(int messageNumber){
    synchronized (this) {
      String msgVal = "message-" + messageNumber + "-received";
      int val = log.getInt(msgVal, 0);
      val++;
      log.edit().putInt(msgVal, val).apply();
    }
  }


  public int getHowManyTimesMessageWasPlayed(int messageNumber){
    synchronized (this) {
      String msgVal = "message-" + messageNumber + "-played";
      return log.getInt(msgVal, 0);
    }
  }

  public int getHowManyTimesMessageWasReceived(int messageNumber){
    synchronized (this) {
      String msgVal = "message-" + messageNumber + "-received";
      return log.getInt(msgVal, 0);
    }
  }

  public void cleanStatisticsFile(){
    synchronized (this) {
      log.edit().clear().apply();
    }
  }


  /**
   * Delegates to cleanStatisticsFile, so every counter read afterwards returns 0.
   */
  public void uploadStatistics(){
    cleanStatisticsFile();
  }
}
