/*
 * Animates a full-screen weather layer for a GL10 renderer. setScreenSize and setFlashSize come
 * first. setWeatherType then frees the previous type's assets, loads the new ones and fills a flat
 * short array with particles sized to the screen. drawWeather runs each frame: it moves, recycles
 * and draws those particles under the camera offset, or plays the sunshine animation for type 3,
 * and adds lightning flashes for type 7. drawRain separately scatters drop textures over a given
 * rectangle for types 4 and 7. All randomness comes from one Random seeded with the clock.
 */
package com.eldato.XianMo_OL;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.SpriteData;
import com.eldato.graphics.Texture2D;

public class Weather
{
	// camera position
	private short offsetX, offsetY;
	// screen size
	private short width, height;
    // flash size [for lightning]
    private short flashWidth, flashHeight;
    /**
     * Clock time, in milliseconds, when the current lightning cycle began; flashes are timed from
     * it plus flashInterval.
     */
    private long lastFlashTime;
    private long currentTime;
    private int flashInterval;

    /**
     * Six shorts per particle, laid out as listed in updateParticles; null for types without
     * particles, such as 0 and 3.
     */
    private short[] particles;
    private SpriteData smokeAnim;
    private Texture2D[] sunTextures;
    private Texture2D dropTexture;
    private SpriteAnimation sunshineAnim;
    private SpriteData cloudAnim;

    /**
     * 0 draws nothing and 3 plays sunshineAnim. 4 and 7 are rain, with 7 adding lightning. 1, 2, 5
     * and 6 draw particles with cloudAnim, sunTextures, points and smokeAnim respectively.
     */
    public byte weatherType;   

    // point vertices for weather type 5
    float[] vertices;

    private Random random = new Random();

    public Weather()
	{
        random.setSeed(System.currentTimeMillis());
        weatherType = 0;
	}	

    /**
     * Gives particle i a new variant and speed for the current type and leaves x and y to the
     * caller. Per-frame speeds: types 6 and 2 move left 1 to 3 and down 1 to 3. Rain moves -9 and
     * +30, type 5 moves left 5 to 10 and down 3, and clouds move left 1 with no vertical speed.
     */
    private void resetParticle(int i)
    {
        if (weatherType == 6) {
            // Math.abs of a remainder keeps the value in 0 to frameCount-1, and in 0 or 1 for the
            // two-variant types below. smokeAnim is loaded by setWeatherType before particles are
            // filled.
            this.particles[i] = (short)Math.abs(this.random.nextInt() % this.smokeAnim.getFrameCount());
            this.particles[i + 1] = 0;
            this.particles[i + 4] = (short)randomInRange(-3, -1); 
            this.particles[i + 5] = (short)randomInRange(1, 3); 
        } else if (weatherType == 4 || weatherType == 7) {
            // rain
            this.particles[i] = (short)Math.abs(this.random.nextInt() % 2);
            this.particles[i + 4] = -9;
            this.particles[i + 5] = 30;
        } else if (weatherType == 5) {
            this.particles[i] = (short)Math.abs(this.random.nextInt() % 2);
            this.particles[i + 4] = (short)randomInRange(-10, -5);
            this.particles[i + 5] = 3;
        } else if (weatherType == 2) {
            this.particles[i] = (short)Math.abs(this.random.nextInt() % 2);
            this.particles[i + 4] = (short)randomInRange(-3, -1); 
            this.particles[i + 5] = (short)randomInRange(1, 3);
        } else if (weatherType == 1) {
            this.particles[i] = 0;
            this.particles[i + 1] = 0;
            this.particles[i + 4] = -1; // speed-x
            this.particles[i + 5] = 0; // speed-y
        }        
    }

    private void updateParticles(GL10 gl)
    {
        // particle index : 0) type, 1) frame, 2) position-x, 3) position-y, 4) speed-x, 5) speed-y
        for (int i=0; i<this.particles.length; i+=6) 
        { 
            this.particles[i + 2] += this.particles[i + 4];
            this.particles[i + 3] += this.particles[i + 5];
            // Recycles a particle once it is more than 80 units past the left edge or below the
            // bottom.
            if (particles[i + 2] + 80 < 0 || particles[i + 3] > this.height) {
                resetParticle(i);
                // A particle with no horizontal speed restarts at x = width. Clouds restart 0 to
                // 79 units past the right edge. Others get x in [0, width + spawn range), so
                // diagonal movers can start right of the screen and drift in; for rain with
                // flashHeight 480 the range is |480/30*-9| = 144.
                if (this.particles[i + 4] == 0) {
                    this.particles[i + 2] = (short)Math.abs(this.width);
                } else if (this.particles[i + 5] == 0) {
                    this.particles[i + 2] = (short)(this.width + Math.abs(this.random.nextInt() % getSpawnRange(i)));
                } else {
                    this.particles[i + 2] = (short)Math.abs(this.random.nextInt() % (this.width + getSpawnRange(i)));
                }
                // Particles respawned over the screen start at the top; those to its right get a
                // random height so they enter from the side.
                if (this.particles[i + 2] <= this.width) {
                    this.particles[i + 3] = 0;
                } else {
                    this.particles[i + 3] = (short)Math.abs(this.random.nextInt() % this.height);
                }
            }
        }
        // Shifts by the camera offset so particles are drawn in world position; the matching
        // translate at the end undoes it.
        gl.glTranslatef(-offsetX, -offsetY, 0);
        if (weatherType == 5) {
            // draw as points
            if (vertices == null) {
                // Two floats per six-short particle, hence length/3; allocated on first use and
                // reused on later frames.
                vertices = new float[particles.length / 3];
            }
            for (int i=0; i<particles.length/6; i++) 
            {
                vertices[(i * 2)] = particles[(i * 6) + 2];
                vertices[(i * 2) + 1] = particles[(i * 6) + 3];
            }
            GlDrawer.getInstance(gl).drawPoints(gl, vertices, 0xffae9d0a, 2);            
        } else {
            for (int i=0; i<this.particles.length; i+=6) {
                if (weatherType == 6) {
                    this.smokeAnim.drawFrame(gl, particles[i], particles[i+1], particles[i+2], particles[i+3], false);
                } else if (weatherType == 4 || weatherType == 7) {
                    // draw rain line
                    if (this.particles[i] == 0) {
                        // Each drop is a slanted line ending 40 left of and 100 below the
                        // particle, and the two variants differ only in colour.
                        GlDrawer.getInstance(gl).drawLine(gl, particles[i+2], particles[i+3],
                                particles[i+2]-40, particles[i+3]+100, 0x7fffffff);
                    } else if (this.particles[i] == 1) {
                        GlDrawer.getInstance(gl).drawLine(gl, particles[i+2], particles[i+3],
                            particles[i+2]-40, particles[i+3]+100, 0x7fb8b8b8);
					}
                } else if (weatherType == 2) {
                    // draw light dots
                    this.sunTextures[this.particles[i]].draw(gl, particles[i+2], particles[i+3], 3);
                } else if (weatherType == 1) {
                    // draw clouds
                    this.cloudAnim.drawFrame(gl, particles[i], particles[i + 1], particles[i + 2], particles[i + 3], false);
                }
            }
        }
        gl.glTranslatef(offsetX, offsetY, 0);
    }

    /**
     * Width of the spawn band right of the screen: 0 with no horizontal speed and 80 for
     * horizontal-only movement. Otherwise it is the horizontal distance covered while falling
     * flashHeight. The last branch only runs with non-zero vertical speed, so it cannot divide by
     * zero. The integer division comes first, e.g. flashHeight 480, vy 3 and vx -7 give |160 * -7|
     * = 1120.
     */
    private int getSpawnRange(int i)
    {
        if (this.particles[i+4] == 0) {
            return 0;
        } else if (this.particles[i+5] == 0) {
            return 80;
        } else {
            return Math.abs(this.flashHeight / this.particles[i+5] * this.particles[i+4]);
		}
    }

    /**
     * Each cycle waits flashInterval ms after lastFlashTime, then fills the flash rectangle in
     * three 100 ms bursts at +0, +200 and +400. At +500 it starts a new cycle with a 10 to 20
     * second interval. Frames landing in the gaps draw nothing. It is called after the camera
     * translate is undone, so the rectangle starts at screen (0, 0).
     */
    private void drawLightning(GL10 gl)
    {
        currentTime = System.currentTimeMillis();
        if (this.currentTime - this.lastFlashTime > this.flashInterval 
                && this.currentTime - this.lastFlashTime < this.flashInterval + 100) {
            GlDrawer.getInstance(gl).drawRect(gl, 0, 0, this.flashWidth, this.flashHeight, 0xefffffff, true);
        } else if (this.currentTime - this.lastFlashTime >= this.flashInterval + 200
                && this.currentTime - this.lastFlashTime < this.flashInterval + 300) {
            GlDrawer.getInstance(gl).drawRect(gl, 0, 0, this.flashWidth, this.flashHeight, 0xefffffff, true);
        } else if (this.currentTime - this.lastFlashTime >= this.flashInterval + 400
                && this.currentTime - this.lastFlashTime < this.flashInterval + 500) {
            GlDrawer.getInstance(gl).drawRect(gl, 0, 0, this.flashWidth, this.flashHeight, 0xefffffff, true);
        } else if (this.currentTime - this.lastFlashTime >= this.flashInterval + 500) {
            this.lastFlashTime = this.currentTime;
            this.flashInterval = randomInRange(10000, 20000);
        }
    }

	/**
	 * Returns a value from min to max inclusive; (-3, -1) gives a span of 3 and remainder 0 to 2,
	 * so -3 to -1.
	 */
	private int randomInRange(int min, int max)
	{
        return Math.abs(this.random.nextInt()) % (max - min + 1) + min;
	}

    /**
     * step is screen area per particle, so a smaller step means denser particles. For example,
     * 800x480 with step 6400 gives 60 particles (360 shorts), and clouds at 40000 give 9. An area
     * below step gives none. height must be non-zero when step > 0, since y uses % height.
     */
    public void setWeatherType(int type)
	{
        this.particles = null;
        this.cloudAnim = null;
        this.sunTextures = null;
        this.sunshineAnim = null;
        this.smokeAnim = null;
        
        this.weatherType = (byte)type;
        int step = 0;
        if (type == 1) {
            cloudAnim = new SpriteData();
            cloudAnim.loadFile("/weather/yun01.av");
            cloudAnim.reset(14);
            step = 40000;
        } else if (type == 2) {
            String[] texFiles = {
                "/weather/guangqiu1.png", "/weather/guangqiu2.png"
            };
            sunTextures = new Texture2D[texFiles.length];
            for (int i=0; sunTextures != null && i<sunTextures.length; ++i) {
                sunTextures[i] = ResourcePool.getTexture(texFiles[i], 14);
            }
            step = 6400;
        } else if (type == 3) {
            sunshineAnim = new SpriteAnimation();
            sunshineAnim.loadData("/weather/sunshine01.av", "pics", 14);
            sunshineAnim.setPosition(0, 0);
        } else if (type == 7 || type == 4) {
            if (type == 7)
            {
                flashInterval = randomInRange(1000, 3000);
            }
            dropTexture = ResourcePool.getTexture("/weather/drop.png", 14);
            step = 10000;
        } else if (type == 5) {
            step = 100;
        } else if (type == 6) {
            smokeAnim = new SpriteData();
            smokeAnim.loadFile("/weather/kuye.av");
            smokeAnim.reset(14);
            step = 6400;
        } 
        // The initial spread covers the full height and the spawn band in x, unlike respawns,
        // which start at the top or the right edge.
        if (step > 0) {
            this.particles = new short[this.width * this.height / step * 6];
            for (int i=0; i<this.particles.length; i+=6)
			{
                resetParticle(i);
                this.particles[i + 2] = (short)Math.abs(this.random.nextInt() 
                        % (this.width + getSpawnRange(i)));
                this.particles[i + 3] = (short)Math.abs(this.random.nextInt() % this.height);
			}
        }
	}

    /**
     * Call before setWeatherType, which sizes and places particles from these values; existing
     * particles are not rebuilt here.
     */
    public void setScreenSize(int w, int h)
	{
        this.width = (short)w;
        this.height = (short)h;
	}

    /**
     * Call once per frame. Particles move one step per call, so their speed follows the frame
     * rate, and type 3 draws its current frame before advancing.
     */
    public void drawWeather(GL10 gl)
	{
        if (this.weatherType == 0) {
            return;
		}
        if (weatherType == 3) {
            if (sunshineAnim != null) {
                sunshineAnim.draw(gl);
                sunshineAnim.advance(true);
            }
        } else {
            updateParticles(gl);
            if (weatherType == 7) {
                drawLightning(gl);
            }
        }
    }

    /**
     * Draws w*h/10000 drops per call at random points with inclusive bounds, so 400x300 gives 12.
     * Only types 4 and 7 get past the check, and those are the types for which setWeatherType
     * loads dropTexture.
     */
    public void drawRain(GL10 gl, int x, int y, int w, int h)
	{
        if (weatherType != 4 && weatherType != 7) {
            return;
        }
        int num = w * h / 10000;
        for (int i = 0; i < num; i++) {
            int dropX = randomInRange(x, x + w);
            int dropY = randomInRange(y, y + h);
            dropTexture.drawPart(gl, 0, 0, dropTexture.getWidth(), dropTexture.getHeight(),
            		0, dropX, dropY, 3, 150, 1.0, 1.0);
		}
	}

	/**
	 * Sets the lightning rectangle and the height used by getSpawnRange; call it before
	 * setWeatherType so the initial spread uses it.
	 */
	public void setFlashSize(int w, int h)
	{
		this.flashWidth = (short)w;
		this.flashHeight = (short)h;
	}

	/**
	 * The camera position applies only to particles in updateParticles; sunshine and lightning are
	 * drawn without it.
	 */
	public void setOffset(int x, int y)
	{
        this.offsetX = (short)x;
        this.offsetY = (short)y;
	}
}
