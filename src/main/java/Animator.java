// Plays the sequences of one sprite frame by frame for one pooled entity, and draws its current frame
final class Animator
{
   // The sequence value that means no sequence is playing
   static final int DEFAULT_SEQUENCE = -1;
   // Milliseconds each frame is shown: one tick of the update loop
   private static final int FRAME_TIME = 1000;
   Sprite sprite;
   int sequence = DEFAULT_SEQUENCE;
   int frame;
   int offsetX;
   int offsetY;
   private int loops;
   private int elapsed;
   private int mode;
   private boolean finished;

   // Sets the sprite whose sequences are played
   final void setSprite(Sprite sprite)
   {
      this.sprite = sprite;
   }

   // Starts a different sequence at frame 0 for loops plays (-1 for ever); the one already playing
   // goes on untouched
   final void play(int sequence, int loops)
   {
      // Only a change of sequence resets anything; calling play each tick with the same sequence
      // keeps its frame, time and count.
      if (sequence != this.sequence)
      {
         this.sequence = sequence;
         this.loops = loops;
         frame = 0;
         elapsed = 0;
         finished = false;
      }
   }

   // Moves on by ms milliseconds; after the last frame the sequence loops again or stops there
   final void advance(int ms)
   {
      if (mode == 2 || sequence == DEFAULT_SEQUENCE || finished)
      {
         return;
      }
      elapsed += ms;
      // One call can pass several frames when ms is large; the loop stops at the end of a counted
      // play, so the spare time is dropped.
      while (!finished && elapsed >= FRAME_TIME)
      {
         elapsed -= FRAME_TIME;
         if (frame < frameCount() - 1)
         {
            frame++;
         }
         else if (loops < 0 || --loops > 0)
         {
            // loops counts plays. With 2, the first end drops it to 1 and restarts, and the second
            // drops it to 0 and finishes; 0 or 1 plays once.
            frame = 0;
         }
         else
         {
            finished = true;
         }
      }
   }

   // Mode 2 holds the animation where it is; mode 0 plays it
   final void setMode(int mode)
   {
      this.mode = mode;
   }

   // True once a counted play has shown its last frame for its full time
   final boolean isFinished()
   {
      return finished;
   }

   // Frames in the current sequence, 0 without one
   final int frameCount()
   {
      return sequence == DEFAULT_SEQUENCE ? 0 : sprite.frameCount( sequence );
   }

   // Jumps to a frame, which is then shown for its full time
   final void setFrame(int frame)
   {
      this.frame = frame;
      elapsed = 0;
      finished = false;
   }

   // Draws the current frame at offsetX, offsetY on the graphics being painted
   final void update()
   {
      if (sequence != DEFAULT_SEQUENCE)
      {
         sprite.draw( Game.graphics, sequence, frame, offsetX, offsetY, 0, 0, 0 );
      }
   }

   // Forgets the sprite, the sequence and the hold, so the pooled entity starts clean next time
   final void release()
   {
      sprite = null;
      // The next play of any real sequence then counts as a change and resets frame, time and
      // count.
      sequence = DEFAULT_SEQUENCE;
      mode = 0;
   }
}
