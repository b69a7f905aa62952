// Stand-in for the Ess audio library (krister.Ess), which no registry serves: only what jeu.java
// calls, played through Java Sound.
package krister.Ess;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import processing.core.PApplet;

public class Ess {
  static boolean sound; // une sortie son a été trouvée

  // cherche une fois une sortie capable de jouer les canaux ; sinon le dit une fois sur stderr
  public static void start(PApplet parent) {
    try {
      AudioFormat f=AudioChannel.format(44100);
      SourceDataLine line=AudioSystem.getSourceDataLine(f);
      line.open(f);
      line.close();
      sound=true;
    } 
    catch (Exception e) {
      System.err.println("Ess: no sound output, the game plays on silently ("+e.getMessage()+")");
    }
  }
}
