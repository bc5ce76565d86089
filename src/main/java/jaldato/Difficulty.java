/*
 * Keeps the menu settings in static fields and persists them as four ints in record 1 of the
 * "s_s_state" record store. loadSettings must read the values in the same order saveSettings
 * writes them: music, sound, submit, difficulty.
 */
package jaldato;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class Difficulty {

    // promenne pro ulozeni zvolene obtiznosti a ostatnich nastaveni
    static int musicOn=1;
    static int soundOn=1;
    static int submitEnabled=1;
    static int difficulty=1;
	
    // metoda pro nacteni stavu hry z Record Storu
    public void loadSettings(){
        RecordStore fj;
        try {
            // The store is opened without creating it, so on first run this throws, the trace is
            // printed and the defaults stay.
            fj=RecordStore.openRecordStore("s_s_state",false);
            ByteArrayInputStream   bais2 = new ByteArrayInputStream(fj.getRecord(1));
            DataInputStream        dis2  = new DataInputStream( bais2 );
            
            // nacte stav hry z RecordStore do pameti
            musicOn=dis2.readInt();
            soundOn=dis2.readInt();
            submitEnabled=dis2.readInt();    
            // If reading fails partway, the fields already read keep their new values.
            difficulty=dis2.readInt(); 
            
            
            // ukonci praci s recordstorage
            dis2.close();
            bais2.close();
            fj.closeRecordStore();
          }
        catch (Exception e){
          e.printStackTrace();
        }
    }
    
    // metoda pro ulozeni aktualniho stavu hry do Record Storu
    public void saveSettings(){
        // smaz puv. record store
        try{
            // Deleting first means the store is re-created fresh, so addRecord below yields record
            // ID 1, which is the record loadSettings reads; if no store exists yet, this only
            // prints a trace.
            RecordStore.deleteRecordStore("s_s_state");
        }
        catch (Exception e) {e.printStackTrace();}

        RecordStore fj;
       try {
            fj=RecordStore.openRecordStore("s_s_state",true);
            ByteArrayOutputStream baos2= new ByteArrayOutputStream();
            DataOutputStream      dos2 = new DataOutputStream( baos2 );
            
            
            // ulozi stav hry do pameti
            dos2.writeInt(musicOn);       
            dos2.writeInt(soundOn); 
            dos2.writeInt(submitEnabled); 
            dos2.writeInt(difficulty); 
            
            // ulozi stav hry do trvaleho uloziste
            byte nastavo2[]=baos2.toByteArray();   
            fj.addRecord(nastavo2,0,nastavo2.length);

            // ukonci praci s recordstorage
            dos2.close();
            
            baos2.close();
            fj.closeRecordStore();
        }
        catch (Exception e)   {
          e.printStackTrace();
        }
    }
}
