import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

public final class SmsSender implements Runnable {
   private String[] messages = null;
   private String[] phoneNumbers = null;
   private short[] sendCounts;
   private KeyHandler callback;
   private static int skipQuota;
   private static int sentCount;

   private SmsSender() {
   }

   public static final void send(String message, String phoneNumber, int count, KeyHandler callback) {
      String[] messageList = new String[]{message};
      String[] numberList = new String[]{phoneNumber};
      short[] countList = new short[]{(short)count};
      SmsSender sender;
      (sender = new SmsSender()).messages = messageList;
      sender.phoneNumbers = numberList;
      sender.sendCounts = countList;
      sender.callback = callback;
      sentCount = 0;
      (new Thread(sender)).start();
   }

   public final void run() {
      try {
         if (this.phoneNumbers != null) {
            for(byte index = 0; index < this.phoneNumbers.length; ++index) {
               if (this.sendCounts[index] > 0) {
                  // messages already sent before an earlier failure are skipped on retry
                  if (skipQuota > 0) {
                     --skipQuota;
                  } else {
                     String message = this.messages[index];
                     MessageConnection connection = (MessageConnection)Connector.open("sms://" + this.phoneNumbers[index]);
                     TextMessage textMessage = (TextMessage)connection.newMessage("text");
                     textMessage.setPayloadText(message);
                     connection.send(textMessage);
                     connection.close();
                     ++sentCount;
                  }
               }
            }

            this.callback.onKey(0);
         }
      } catch (SecurityException securityException) {
         skipQuota += sentCount;
         this.callback.onKey(2);
      } catch (Exception exception) {
         skipQuota += sentCount;
         this.callback.onKey(1);
      }
   }
}
