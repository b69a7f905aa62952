/*
 * These tests drive the real jeu sketch on an offscreen PGraphicsJava2D. sketch() attaches that
 * renderer and runs setup. game() then puts the sketch in phase 1 with the mouse at the centre,
 * empty creature lists, and Spy channels in s.pop, so sounds are counted rather than played. The
 * particle and ennemy helpers fill a creature's whole trail with one point, so it starts still.
 * Each test then calls draw, mousePressed, move or display, and checks fields and the pixel
 * colours read back with get.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;

import krister.Ess.AudioChannel;

import org.junit.Test;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;

// The real sketch on its drawing surface, without its window loop: run under xvfb-run.
public class jeuTest {

  // compte les pops joués par le sketch
  static class Spy extends AudioChannel {
    /**
     * Adds up times over every call, so one sound event reads 1.
     */
    int played;
    /**
     * Overriding play means no thread or audio line is ever opened.
     */
    public void play(int times) {
      played+=times;
    }
  }

  jeu s;
  /**
   * The same Spy objects are placed in s.pop, so tests read the sketch's play counts here.
   */
  Spy[] pop=new Spy[3];

  jeu sketch() {
    s=new jeu();
    PGraphicsJava2D g=new PGraphicsJava2D();
    g.setParent(s);
    g.setPrimary(true);
    g.setSize(500, 500);
    // s.g is set before setup, so setup and every later draw paint onto this renderer, which get
    // reads back.
    s.g=g;
    g.beginDraw();
    s.setup();
    return s;
  }

  // une partie en cours, souris au centre, sans créatures ; les pops sont écoutés
  jeu game() {
    sketch();
    // Runs after setup, because setup fills s.pop with its own 500-sample channels, which these
    // spies replace.
    for (int i=0; i<3; i++) s.pop[i]=pop[i]=new Spy();
    s.phase=1;
    s.mouseX=250;
    s.mouseY=250;
    s.particles=new ArrayList();
    s.ennemies=new ArrayList();
    return s;
  }

  // particule immobile à la distance d de la souris, dans la direction a
  jeu.Particle particle(float a, float d) {
    jeu.Particle p=s.new Particle();
    p.a=a;
    p.d=d;
    // Every trail point is the mouse position plus (cos a, sin a)·d; a=PI and d=15.2 give (234.8,
    // 250).
    for (int i=0; i<p.tail; i++) p.prev[i].set(s.mouseX+PApplet.cos(a)*d, s.mouseY+PApplet.sin(a)*d, 0);
    s.particles.add(p);
    return p;
  }

  jeu.Ennemy ennemy(float x, float y, float vX, float vY) {
    jeu.Ennemy e=s.new Ennemy();
    e.vX=vX;
    e.vY=vY;
    for (int i=0; i<e.tail; i++) e.prev[i].set(x, y, 0);
    s.ennemies.add(e);
    return e;
  }

  int rgb(int x, int y) {
    // Masking off alpha lets tests compare plain 0xRRGGBB values.
    return s.get(x, y) & 0xffffff;
  }

  // un pixel de la bande de lignes y0..y1 est de cette couleur
  boolean shows(int y0, int y1, int color) {
    // Rows y0 to y1 inclusive are scanned across the full width, stopping at the first match.
    for (int y=y0; y<=y1; y++) for (int x=0; x<s.width; x++) if (rgb(x, y)==color) return true;
    return false;
  }

  @Test public void startShowsTheWelcomeScreen() throws Exception {
    sketch();
    // frameRateTarget is not public, so reflection reads the rate setup asked for.
    Field rate=PApplet.class.getDeclaredField("frameRateTarget");
    rate.setAccessible(true);
    assertEquals(50f, rate.getFloat(s), 0);
    assertEquals(500, s.width);
    assertEquals(500, s.height);
    assertEquals(10, s.particles.size());
    assertEquals(1, s.ennemies.size());
    for (int i=0; i<3; i++) assertEquals(500, s.pop[i].samples.length);
    s.draw();
    assertEquals(0, rgb(250, 100));
    assertTrue(shows(200, 240, 0xffffff));
    assertTrue(shows(300, 340, 0xffffff));
  }

  @Test public void clickOnWelcomeStartsAGame() {
    game();
    s.phase=0;
    s.pts=7;
    s.freq=20;
    s.t=5000;
    Object old=s.particles;
    s.mousePressed();
    assertEquals(1, s.phase);
    assertEquals(0, s.pts);
    assertEquals(500, s.freq, 0);
    assertEquals(0, s.t);
    assertNotSame(old, s.particles);
    assertEquals(10, s.particles.size());
    assertEquals(1, s.ennemies.size());
    assertEquals(1, pop[2].played);
  }

  @Test public void particleClosesInAndCostsAPointAtTheCursor() {
    game();
    jeu.Particle far=particle(0, 100);
    jeu.Particle near=particle(PApplet.PI, 15.2f);
    s.draw();
    // One frame moves the far particle 0.5 closer, from 100 to 99.5.
    assertEquals(99.5f, far.d, 0.001f);
    assertFalse(s.particles.contains(near));
    assertEquals(0xff0000, rgb((int)near.prev[0].x, (int)near.prev[0].y));
    assertEquals(-1, s.pts);
    assertEquals(1, pop[0].played);
    // jamais moins de 5, les nouvelles hors de l'écran
    assertEquals(5, s.particles.size());
    // sqrt(500*500*2) ≈ 707.1 is the screen diagonal, so a new particle starts off-screen from the
    // cursor.
    assertTrue(((jeu.Particle)s.particles.get(1)).d>=PApplet.sqrt(500*500*2));
  }

  @Test public void particleOutsideShowsAMarkerOnTheEdge() {
    game();
    s.background(0);
    particle(0, 800).display();
    particle(PApplet.PI, 800).display();
    particle(PApplet.HALF_PI, 800).display();
    // Each marker is expected 3 pixels inside the edge that faces its particle.
    assertEquals(0x808000, rgb(497, 252));
    assertEquals(0x808000, rgb(2, 252));
    assertEquals(0x808000, rgb(252, 497));
  }

  @Test public void ennemyEatsAParticleItTouches() {
    game();
    jeu.Particle p=particle(PApplet.PI, 100);
    ennemy(180, 250, 0, 0);
    s.draw();
    assertFalse(s.particles.contains(p));
    // The eaten particle sat at (150, 250), 100 to the left of the cursor; that pixel is expected
    // green.
    assertEquals(0x00ff00, rgb(150, 250));
    assertEquals(1, s.pts);
    assertEquals(1, pop[1].played);
  }

  @Test public void ennemiesMoveStraightAndBounceOffTheEdges() {
    game();
    jeu.Ennemy e=ennemy(100, 100, 1, 0.5f);
    e.move();
    // One move from (100, 100) with velocity (1, 0.5) is expected to give (102, 101), twice the
    // velocity.
    assertEquals(102, e.prev[0].x, 0.001f);
    assertEquals(101, e.prev[0].y, 0.001f);
    e=ennemy(496, 496, 1, 1);
    e.move();
    assertEquals(-1, e.vX, 0);
    assertEquals(-1, e.vY, 0);
    // Near the corner both speeds flip and the position does not move past 496.
    assertEquals(496, e.prev[0].x, 0.001f);
  }

  @Test public void spawnsGetFasterDownToEveryTenFrames() {
    game();
    s.mouseX=-100; // hors de l'écran : aucun ennemi ne peut toucher le curseur
    for (int i=0; i<6; i++) particle(i, 800);
    // Spawn speed-up is expected to stop at exactly 10 rather than drop below it.
    s.freq=10.003f;
    s.t=39;
    s.draw();
    assertEquals(10, s.freq, 0);
    assertEquals(7, s.particles.size());
    assertEquals(1, s.ennemies.size());
  }

  @Test public void hudScoreIsGreenInsideAndCostsPointsOutside() {
    game();
    s.t=19;
    s.draw();
    assertEquals(0, s.pts);
    assertTrue(shows(20, 45, 0x00ff00));
    assertFalse(shows(50, 60, 0xff0000));
    s.mouseX=3;
    s.t=18;
    s.draw();
    assertEquals(0, s.pts);
    s.draw();
    assertEquals(-1, s.pts);
    assertTrue(shows(20, 45, 0xff0000));
    assertTrue(shows(45, 60, 0xff0000));
    assertFalse(shows(20, 45, 0x00ff00));
    // Only the top red nibble is compared, so the left-edge tint need only be about 0x80 red.
    assertEquals(0x800000, rgb(2, 250) & 0xf00000);
  }

  @Test public void ennemyOnTheCursorEndsTheGame() {
    game();
    s.pts=3;
    ennemy(265, 250, 0, 0);
    s.draw();
    assertEquals(2, s.phase);
    assertEquals(1, pop[2].played);
    s.draw();
    assertTrue(shows(200, 240, 0xffffff));
    game();
    // An enemy 15 pixels from the cursor ends the game, but one 25 pixels away does not.
    ennemy(275, 250, 0, 0);
    s.draw();
    assertEquals(1, s.phase);
  }

  @Test public void clickOnScoreScreenGoesBackToWelcome() {
    game();
    s.phase=2;
    s.pts=-4;
    s.mousePressed();
    assertEquals(0, s.phase);
    assertEquals(1, pop[2].played);
    s.mousePressed();
    assertEquals(1, s.phase);
    assertEquals(0, s.pts);
  }

  @Test public void angleDiffTakesTheShortWayRound() {
    jeu j=new jeu();
    assertEquals(1, j.angleDiff(1, 2, PApplet.TWO_PI), 1e-5);
    // The short way from 0.1 to 2π-0.1 is -0.2, not 2π-0.2.
    assertEquals(-0.2f, j.angleDiff(0.1f, PApplet.TWO_PI-0.1f, PApplet.TWO_PI), 1e-5);
    assertEquals(0.2f, j.angleDiff(PApplet.TWO_PI-0.1f, 0.1f, PApplet.TWO_PI), 1e-5);
  }

  @Test public void popPitchFallsWithOffsetAndFadesInAndOut() {
    jeu j=new jeu();
    float[] high=j.generatePop(1, 500), low=j.generatePop(10, 500);
    // Lower pitch gives fewer sign changes, so offset 1 must cross zero more than twice as often
    // as offset 10.
    assertTrue(crossings(high)>2*crossings(low));
    assertEquals(0, high[0], 0);
    assertTrue(Math.abs(high[5])<0.05f);
    assertTrue(Math.abs(high[499])<0.01f);
    for (float v : high) assertTrue(Math.abs(v)<=1);
  }

  int crossings(float[] b) {
    int n=0;
    // A sign change is counted between neighbours; zero counts as non-negative.
    for (int i=1; i<b.length; i++) if ((b[i-1]<0)!=(b[i]<0)) n++;
    return n;
  }
}
