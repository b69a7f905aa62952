// Stand-in for the Ess audio library (krister.Ess): a channel of samples from -1 to 1, played as
// 16-bit signed PCM through Java Sound.
package krister.Ess;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

public class AudioChannel {
  public float[] samples=new float[0];
  int rate=44100;

  static AudioFormat format(int rate) {
    return new AudioFormat(rate, 16, 1, true, false);
  }

  public void sampleRate(int rate) {
    this.rate=rate;
  }

  public void initChannel(int length) {
    samples=new float[length];
  }

  // joue les échantillons times fois, dans un thread à part pour ne pas bloquer draw()
  public void play(final int times) {
    if (!Ess.sound) return;
    final AudioFormat f=format(rate);
    final byte[] pcm=new byte[samples.length*2];
    for (int i=0; i<samples.length; i++) {
      int v=Math.round(Math.max(-1, Math.min(1, samples[i]))*32767);
      pcm[2*i]=(byte)v;
      pcm[2*i+1]=(byte)(v>>8);
    }
    Thread t=new Thread() {
      public void run() {
        try {
          SourceDataLine line=AudioSystem.getSourceDataLine(f);
          line.open(f);
          line.start();
          for (int i=0; i<times; i++) line.write(pcm, 0, pcm.length);
          line.drain();
          line.close();
        } 
        catch (Exception e) {
          // pas de sortie libre : le pop est perdu, le jeu continue
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }
}
