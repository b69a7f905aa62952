import java.util.ArrayList;

import krister.Ess.AudioChannel;
import krister.Ess.Ess;

import processing.core.PApplet;
import processing.core.PVector;

public class jeu extends PApplet {








/**
 * Index 0 plays when a particle hits the cursor, 1 when an enemy destroys one, and 2 on game over
 * and on screen changes.
 */
AudioChannel pop[]= new AudioChannel[3];
int freqEchant=44100; // en hertz
ArrayList particles = new ArrayList(0);
ArrayList ennemies = new ArrayList(0);

int t=0; // timer gérant la fréquence de création des particules et ennemies
int pts=0;
float freq=500; // fréquence de création de particules. diminue avec le temps, c'est la difficulté

int phase =0; // phase 0: écran d'accueil ; phase 1: partie ; phase 2: écran de fin, après avoir touché un ennemi

public void setup() {
  smooth();
  // Frame-based timers such as t%20 assume this rate.
  frameRate(50);
  size(500, 500);

  // créer des particules et ennemies
  for (int i=0; i<10; i++) particles.add(new Particle());
  ennemies.add(new Ennemy());


  textAlign(CENTER);
  textSize(20);

  Ess.start(this);

  //paramètrage du canal audio
  pop[0]=new AudioChannel();
  pop[0].sampleRate(freqEchant);
  pop[1]=new AudioChannel();
  pop[1].sampleRate(freqEchant);
  pop[2]=new AudioChannel();
  pop[2].sampleRate(freqEchant);


  int longueur=500;
  // contenu des canaux audio
  pop[0].initChannel(longueur);
  pop[0].samples=generatePop(1, longueur);
  pop[1].initChannel(longueur);
  pop[1].samples=generatePop(5, longueur);
  pop[2].initChannel(longueur);
  pop[2].samples=generatePop(10, longueur);
}



// fonction système: le seul but est de remplir un tableau de floats pour mon canal audio
// les mathématiques sont assez complexes car nous avons besoin d'avoir un bruit plus convaincant qu'un "pop" audio simple
public float[] generatePop(int offset, int longueur) {
  float buff[]=new float[longueur];
  // hauteur de la vague de pop diminue quand offset grandit
  float h=1500 -offset*100;
  for (int i=0; i<buff.length; i++) {
    // hauteur de moins en moins élevée
    float hFinal = h+pow((float)(buff.length-i)/buff.length, 5)*1000;
    // amplitude de plus en plus faible
    float amp = (float)(buff.length-i)/buff.length;
    // on calcule la valeur correspondante mais on limite l'apparition brutale du son par min()
    buff[i]=sin( i*TWO_PI/(freqEchant/hFinal) )*amp*min(1, i*2/(float)longueur);
  }
  return buff;
}




// fonction phase du jeu
public void phaseJeu() {

  // création de nouveaux ennemies et particules suivant la fréquence de la partie 
  t++;
  freq=max(10, freq-0.005f);// la difficulté augmente progressivement
  // freq never goes below 10, so particles spawn at most every 10 frames and enemies every 40.
  // Going from 500 down to 10 takes 98000 frames.
  if (t%floor(freq)==0) particles.add(new Particle());
  if (t%floor(freq*4)==0) ennemies.add(new Ennemy());

  background(0);


  for (int i=0; i<particles.size(); i++) {
    ( (Particle)particles.get(i)).move();
    ( (Particle)particles.get(i)).display();
    ((Particle)particles.get(i)).d-=0.5f;

    // d drops 0.5 per frame, so a particle starting at 707 to 907 away on a 500x500 window reaches
    // the cursor (d < 15) after about 1384 to 1784 frames, or roughly 28 to 36 s at 50 fps.
    if (((Particle)particles.get(i)).d<(((Particle)particles.get(i)).tail)/2) {
      // la particule a atteint le curseur : explosion rouge et remplacement
      fill(255, 0, 0);
      noStroke();
      ellipse(((Particle)particles.get(i)).prev[0].x, ((Particle)particles.get(i)).prev[0].y, 50, 50);
      particles.remove(i--);
      particles.add(new Particle());

      // décrémenter le score
      pts--;
      pop[0].play(1);
    }
  }

  // déplacer ET afficher les ennemis
  for (int i=0; i<ennemies.size(); i++) {
    ((Ennemy)ennemies.get(i)).move();
    ((Ennemy)ennemies.get(i)).display();

    // les ennemis détruisent les particules qu'ils touchent
    for (int j=0; j<particles.size(); j++) {
      // Squared distances are compared, so no sqrt is needed. A hit happens within 15+20 = 35 px.
      if (sq(((Particle)(particles.get(j))).prev[0].x-((Ennemy)(ennemies.get(i))).prev[0].x)+sq(((Particle)(particles.get(j))).prev[0].y-((Ennemy)(ennemies.get(i))).prev[0].y)<sq((((Particle)(particles.get(j))).tail)/2+(((Ennemy)(ennemies.get(i))).tail)/2)) {
        // distance entre la particule et l'ennemi < somme des demi-longueurs de traînée
        fill(0, 255, 0);
        noStroke();
        ellipse(((Particle)particles.get(j)).prev[0].x, ((Particle)particles.get(j)).prev[0].y, 50, 50);
        particles.remove(j--);
        pts++;
        pop[1].play(1);
      }
    }

    // et le jeu se termine si ennemi touche curseur de la souris.
    if (dist(mouseX, mouseY, ((Ennemy)ennemies.get(i)).prev[0].x, ((Ennemy)ennemies.get(i)).prev[0].y)<(((Ennemy)ennemies.get(i)).tail)/2) {
      phase=2;
      pop[2].play(1);
    }
  }



  // écran HUD

  fill(255, 0, 0, 128);
  noStroke();
  rect(0, 0, width, 5);
  rect(0, 5, 5, height);
  rect(5, height-5, width-10, 5);
  rect(width-5, 5, 5, height-5);
  // The border is 5 px wide. Outside it, one point is lost every 20 frames, which is 0.4 s at 50
  // fps.
  if (mouseX>=5 &&mouseY>=5 && mouseX<=width-5 &&mouseY<=height-5) {
    fill(0, 255, 0);
    text(pts, 30, 40);
  } 
  else {
    fill(255, 0, 0);
    text(pts, 30, 40);
    text("keep the cursor inside the screen !", width/2, 55);
    if ( (t%20)==0) pts--;
  }
  
  
  while (particles.size()<5) particles.add(new Particle());
}


public void draw() {
  if (phase==0) {
    background(0);
    fill(255);
    text("avoid all the creatures with your mouse", 0, height*2/5, width, height);
    text("but make sure yellow and red ones collide", 0, height*3/5, width, height);
  }
  if (phase==1) phaseJeu();
  if (phase==2) {
    background(0);
    fill(255);
    text("your score : "+pts, 0, height*2/5, width, height);
  }
}



// permet de passer de la phase d'accueil à la phase de jeu et de l'écran de fin à l'accueil.
public void mousePressed() {
  if (phase==0) {
    pop[2].play(1);
    phase=1;

    // réinitialiser les conditions de jeu:
    particles= new ArrayList(0);
    ennemies = new ArrayList(0);
    pts=0;
    t=0;
    freq=500;
    for (int i=0; i<10; i++) particles.add(new Particle());
    ennemies.add(new Ennemy());
  }
  // This check must stay after the phase 0 block. Otherwise, setting phase to 0 here would let the
  // same click start a new game right away.
  if (phase==2) {
    pop[2].play(1);
    phase=0;
  }
}






class Particle {
  PVector pos;
  int tail=30; // longueur de la traînée
  /**
   * tail is declared first so it is already 30 when the array is sized. Field initializers run in
   * textual order.
   */
  PVector [] prev= new PVector[tail];
  float a; // angle autour des coordonnées de la souris
  float d; // distance aux coordonnées de la souris
  Particle() {
    // créer une particule dont la distance est au moins la longueur de la diagonale
    // de la fenêtre + un nombre aléaoire, grâce à la formule: d=sqrt(width²+height²)+random(200). avec ça les particules sont toujours en dehors de la zone visible.
    d=sqrt(sq(width)+sq(height))+random(200);
    a=random(TWO_PI);
    // déplacer toutes les cases de la traîne à la position de départ de la particule
    for (int i=0; i<tail; i++) prev[i]=new PVector(mouseX+cos(a)*d, mouseY+sin(a)*d);
  }



  public void updateTail() {
    for (int i=tail-1; i>0; i--) {
      prev[i].x=prev[i-1].x;
      prev[i].y=prev[i-1].y;
    }
  }



  public void move() {
    // déplacement angulaire
    a+=angleDiff(a, atan2(prev[0].y-mouseY, prev[0].x-mouseX), TWO_PI)*2/3.0f;
    while (a<0 || a>TWO_PI) a=(a+TWO_PI)%TWO_PI;
    
    // la tête se rapproche d'un tiers de la position visée autour de la souris
    prev[0].x=prev[0].x*2/3.0f+(mouseX+cos(a)*d)*1/3.0f;
    prev[0].y=prev[0].y*2/3.0f+(mouseY+sin(a)*d)*1/3.0f;
    updateTail();
  }



  public void display() {
    // on n'affiche la particule que quand les coordonnées sont dans la zone
    if (prev[0].x>0 && prev[0].x<width && prev[0].y>0 && prev[0].y<height) {

      // parcours de la traînée...
      for (int i=tail-1; i>=0; i--) {

        if (i==0) {
          // affichage de la tête
          stroke(255, 160);
          fill(255, 255, 0);
          ellipse(prev[i].x, prev[i].y, tail-i, tail-i);
          noStroke();
          fill(0);
          ellipse(prev[i].x+tail*cos(a+PI+PI/4.0f)/3.0f, prev[i].y+tail*sin(a+PI+PI/4.0f)/3.0f, tail/5.0f, tail/5.0f);
          ellipse(prev[i].x+tail*cos(a+PI-PI/4.0f)/3.0f, prev[i].y+tail*sin(a+PI-PI/4.0f)/3.0f, tail/5.0f, tail/5.0f);
        } 
        else {//affichage de la queue derrière
          noStroke();
          fill(128, 133-i*128/tail, 0, 255-i*255/tail);
          ellipse(prev[i].x, prev[i].y, tail-i, tail-i);
        }
      }
    } 
    else {
      // si cet objectif est en dehors
      noStroke();
      fill(128, 128, 0);
      // on peut afficher un rectangle témoin au bord de la zone qui indique la position de l'objectif
      rect(constrain(prev[0].x, 0, width-5), constrain(prev[0].y, 0, height-5), 5, 5);
    }
  }
}
  
  
  
  
  
  
  
  

class Ennemy {

  PVector pos;
  int tail=40;
  /**
   * Same ordering rule: tail must be declared before prev.
   */
  PVector [] prev=new PVector[tail];//une case par élément de la traînée
  float vX,vY;
  Ennemy() {
    vX=random(-1, 1);//vitesse 
    vY=random(-1, 1);
    for (int i=0; i<tail; i++) prev[i]=new PVector(random(width-10)+5, random(height-10)+5);//toutes les coordonnées du tableau sont initialisées
    updateTail();
  }



  public void updateTail() {
    for (int i=tail-1; i>0; i--) {
      prev[i].x=prev[i-1].x;
      prev[i].y=prev[i-1].y;
    }
  }



  public void move() {
    prev[0].x=prev[0].x+vX;//vitesses...
    prev[0].y=prev[0].y+vY;
    // tail/8 is integer division, giving 5 px. The position moves twice per frame, so the
    // per-frame speed is 2·v.
    if (prev[0].x-tail/8<0 || prev[0].x+tail/8 > width) vX=-vX;//rebond : évite que l'ennemi ne sorte de l'écran
    if (prev[0].y-tail/8<0 || prev[0].y+tail/8 > height) vY=-vY;

    prev[0].x=prev[0].x+vX;//vitesses...
    prev[0].y=prev[0].y+vY;

    updateTail();
  }



  public void display() {

    // parcours de la traînée...
    for (int i=tail-1; i>=0; i--) {
      if (i==0) {//avant-plan
        stroke(255, 160);
        fill(255, 0, 0);
      } else {//arrière-plan
        noStroke();
        fill(133, 0, 0, 255-i*255/tail);
      }
      // The diameter goes from 20 px at the head down to 0.5 px at the last trail point.
      ellipse(prev[i].x, prev[i].y, tail/2.0f-i/2.0f, tail/2.0f-i/2.0f);//augmentation progressive du diamètre
      if (i==0) {//yeux
        noStroke();
        fill(0);

        // The enemy's eyes follow its velocity direction instead.
        float angle=atan2(vY, vX);
        ellipse(prev[i].x+tail*cos(angle+PI/4.0f)/6.0f, prev[i].y+tail*sin(angle+PI/4.0f)/6.0f, tail/8.0f, tail/8.0f);
        ellipse(prev[i].x+tail*cos(angle-PI/4.0f)/6.0f, prev[i].y+tail*sin(angle-PI/4.0f)/6.0f, tail/8.0f, tail/8.0f);
      }
    }
  }
}
  
  
  
  
  
  
  
  
  
  
  
// plus courte différence entre deux angles, modulo range.
public float angleDiff(float from, float to, float range) {
  // ramène la différence dans [-range/2, range/2]

  float r=to-from;
  if (r > (range/2)) r-=range;
  if (r <- (range/2)) r+=range;
  return r;
}
  static public void main(String args[]) {
    PApplet.main(new String[] { "--bgcolor=#D4D0C8", "jeu" });
  }
}
