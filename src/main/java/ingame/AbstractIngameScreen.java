/*
 * Base in-game screen that builds one sector and runs it. The constructor rebuilds the service
 * locator with fresh managers, parses the sector data into a map, a camera config, entity data and
 * a background, then assembles and links the entities and registers script handlers. On each
 * frame, update ticks the entity manager and advances fixed 0.02 s simulation steps scaled by the
 * time manager, while draw renders world space through the camera and then screen space. The
 * services live in SL and are looked up on each use, so cleanup releases them before clearing SL.
 * Subclasses extend drawing and stepping by overriding the protected hooks.
 */
package ingame;

import bg.BGManager;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import control.Control;

import curtain.Curtain;

import darkness.Darkness;

import debug.DSM;

import entities.BoomerangItem;
import entities.CoffeeItem;
import entities.Entity;
import entities.EntityManager;
import entities.Highlighter;
import entities.Wisp;
import entities.boss.dummyShield.DumberShield;
import entities.boss.dummyShield.DummyShield;
import entities.dummies.Dumber;
import entities.dummies.Dummy;
import entities.factories.EntityAssembler;
import entities.factories.LavaFactory;
import entities.factories.MovingCloudLineFactory;
import entities.factories.SectorChangerFactory;
import entities.factories.SkyElevatorBasketFactory;
import entities.factories.WaterFactory;
import entities.factories.WispFactory;
import entities.factories.WispNestFactory;
import entities.factories.WormFactory;
import entities.factories.WormHoleFactory;
import entities.hero.Boomerang;
import entities.npcs.CoffeeMachine;
import entities.npcs.Programmer;
import entities.spawn.SpawnpointManager;
import entities.worm.Worm;

import java.util.HashMap;

import map.Map;

import music.MusicManager;
import music.SoundManager;

import particles.ParticleManager;

import persistence.sectors.BGParser;
import persistence.sectors.CameraParser;
import persistence.sectors.EntityParser;
import persistence.sectors.MapParser;
import persistence.sectors.SectorParser;

import physics.Simulator;

import rail.RailManager;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.HighlightSO;
import script.objects.RemoveSO;
import script.objects.SpawnBoomerangItemSO;
import script.objects.SpawnBoomerangSO;
import script.objects.SpawnCoffeeItemSO;
import script.objects.SpawnDumberSO;
import script.objects.SpawnDumberShieldSO;
import script.objects.SpawnDummySO;
import script.objects.SpawnDummyShieldSO;
import script.objects.SpawnWispSO;
import script.objects.SpawnWormSO;

import servicelocator.SL;

import utils.DFM;
import utils.IActionResolver;
import utils.MySpriteBatch;
import utils.MySpriteCache;
import utils.Screen;
import utils.TimeManager;

import world.World;

public class AbstractIngameScreen extends Screen {
    protected Camera c = new Camera();
    protected final TimeManager tm = new TimeManager();
    protected final BGManager bgm = new BGManager();
    /**
     * Scaled time not yet consumed by fixed steps. It can go negative, which carries a step's
     * overshoot into the next frame.
     */
    private float accumulator = 0.0f;
    
    //worlds sector data
    protected final World.SectorData sd;
    
    /**
     * Assigned from the parse result in the constructor and used by drawing, background updates
     * and cleanup.
     */
    protected Map map;
    
    /**
     * The constructor's order matters: services are registered before parsing and assembly because
     * factories and entities fetch them from SL, and every factory is injected before any entity
     * data is assembled.
     */
    public AbstractIngameScreen(IActionResolver ar, World.SectorData sd, SpriteBatch sb, MySpriteCache sc) {
        super(ar);
        this.sd = sd;
        
        //wipe
        SL.clear();
        
        //primal singletons
        SL.register(Simulator.class, new Simulator());
        SL.register(EntityManager.class, new EntityManager());
        SL.register(RailManager.class, new RailManager());
        // Registers this screen's own camera instance, so code that fetches Camera from SL uses
        // the same camera the screen draws with.
        SL.register(Camera.class, c);
        Control control = ar.getControls();
        SL.register(Control.class, control);
        SL.register(ParticleManager.class, new ParticleManager(true));
        SL.register(ScriptManager.class, new ScriptManager());
        SL.register(EntityAssembler.class, new EntityAssembler());
        SL.register(SpawnpointManager.class, new SpawnpointManager());
        SL.register(Darkness.class, new Darkness());
        SL.register(Curtain.class, new Curtain());
        
        
        //harden registrar
        SL.harden();
        
        //sector parsing
        SectorParser sectorParser = new SectorParser(
                        new MapParser(ar.createXMLReader()),
                        new EntityParser(),
                        new CameraParser(),
                        new BGParser()
        );
        // Yields the map (m), the camera config (cc), the entity data list (ed) and the background
        // config (bgc) used below.
        SectorParser.SectorParseResult parseResult = sectorParser.parse(sd);
        
        //link to instance members
        map = parseResult.m;
        c.load(parseResult.cc);
        
        //factories
        WormFactory wormFactory = new WormFactory(map);
        WispFactory wispFactory = new WispFactory();
        // The hole and nest factories receive the same worm and wisp factory instances that the
        // script spawn handlers below call.
        WormHoleFactory wormHoleFactory = new WormHoleFactory(wormFactory);
        WispNestFactory wispNestFactory = new WispNestFactory(wispFactory);
        
        //factory injection
        SL.get(EntityAssembler.class).injectFactory(wormFactory);
        SL.get(EntityAssembler.class).injectFactory(wispFactory);
        SL.get(EntityAssembler.class).injectFactory(wormHoleFactory);
        SL.get(EntityAssembler.class).injectFactory(wispNestFactory);
        SL.get(EntityAssembler.class).injectFactory(new SectorChangerFactory(map));
        SL.get(EntityAssembler.class).injectFactory(new WaterFactory(map));
        SL.get(EntityAssembler.class).injectFactory(new LavaFactory(map));
        SL.get(EntityAssembler.class).injectFactory(new MovingCloudLineFactory());
        SL.get(EntityAssembler.class).injectFactory(new SkyElevatorBasketFactory(map));
        
        
        //assemble entities
        HashMap<Entity.EntityData, Entity<?>> entityMap = new HashMap<Entity.EntityData,  Entity<?>>();
        // Linking takes two passes. During assembly, incrementalLink sees only the entities
        // assembled earlier in the list. fullLink runs after every entry has been assembled, so
        // each data item can then link against the complete map.
        for(Entity.EntityData d : parseResult.ed) {
            d.incrementalLink(entityMap);
            Entity<?> e = SL.get(EntityAssembler.class).assemble(d);
            // The keys are the data objects themselves, which is what both link passes receive.
            entityMap.put(d, e);
        }
        //linking
        for(Entity.EntityData d : parseResult.ed) {
            d.fullLink(entityMap);
        }
                
        
        //tick entity creation / destruction queues
        SL.get(EntityManager.class).tick();
        
        //harden rails
        SL.get(RailManager.class).harden();
        
        //set region
        c.setRegion(new Vector2(0, map.getHeight()), new Vector2(map.getWidth(), 0));
        // The region runs from (0, map height) to (map width, 0). The resize then fits the view to
        // the current window size.
        c.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        
        
        //add services to script manager
        SL.get(ScriptManager.class).addScriptable(control);
        // Control, curtain, camera and particle manager receive script objects directly, alongside
        // the two anonymous handlers below.
        SL.get(ScriptManager.class).addScriptable(SL.get(Curtain.class));
        SL.get(ScriptManager.class).addScriptable(c);
        SL.get(ScriptManager.class).addScriptable(SL.get(ParticleManager.class));
        SL.get(ScriptManager.class).addScriptable(new IScriptable() {
            @Override
            public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
                // Script objects of any other type pass through untouched, and this handler
                // returns null in every case.
                if(so instanceof HighlightSO) {
                    HighlightSO hso = (HighlightSO)so;
                    Highlighter.globalEnabled = hso.enable;
                }
                return null;
            }});
        // spawning / removal of entities triggered by scripts
        SL.get(ScriptManager.class).addScriptable(new IScriptable() {
            @Override
            public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
                // Worms and wisps go through their factories' create with a null first argument.
                // The other spawn types build entity data and pass it to the shared
                // EntityAssembler.
                if(so instanceof SpawnWormSO) {
                    SpawnWormSO swso = (SpawnWormSO)so;
                    Worm.WormData wd = new Worm.WormData(swso.position, swso.dir);
                    wormFactory.create(null, wd);
                } else if(so instanceof SpawnWispSO) {
                    SpawnWispSO swso = (SpawnWispSO)so;
                    Wisp.WispData wd = new Wisp.WispData(swso.position);
                    wispFactory.create(null, wd);
                } else if(so instanceof SpawnDummySO) {
                    SpawnDummySO sdso = (SpawnDummySO)so;
                    Dummy.DummyData dd = new Dummy.DummyData(sdso.position, sdso.facingRight, sdso.sid);
                    SL.get(EntityAssembler.class).assemble(dd);
                } else if(so instanceof SpawnDumberSO) {
                    SpawnDumberSO sdso = (SpawnDumberSO)so;
                    Dumber.DumberData dd = new Dumber.DumberData(sdso.position, sdso.facingRight, sdso.sid);
                    SL.get(EntityAssembler.class).assemble(dd);
                } else if(so instanceof SpawnDummyShieldSO) {
                    SpawnDummyShieldSO sdso = (SpawnDummyShieldSO)so;
                    DummyShield.DummyShieldData dd = new DummyShield.DummyShieldData(sdso.position, sdso.facingRight, sdso.sid);
                    SL.get(EntityAssembler.class).assemble(dd);
                } else if(so instanceof SpawnDumberShieldSO) {
                    SpawnDumberShieldSO sdso = (SpawnDumberShieldSO)so;
                    DumberShield.DumberShieldData dd = new DumberShield.DumberShieldData(sdso.position, sdso.facingRight, sdso.sid);
                    SL.get(EntityAssembler.class).assemble(dd);
                } else if(so instanceof SpawnBoomerangSO) {
                    SpawnBoomerangSO sbso = (SpawnBoomerangSO)so;
                    Boomerang.BoomerangData pd = new Boomerang.BoomerangData(sbso.position, sbso.target, sbso.position, null, null);
                    SL.get(EntityAssembler.class).assemble(pd);
                } else if(so instanceof SpawnBoomerangItemSO) {
                    SpawnBoomerangItemSO ssso = (SpawnBoomerangItemSO)so;
                    BoomerangItem.BoomerangItemData ssd = new BoomerangItem.BoomerangItemData(ssso.position, 12345L, ssso.script);
                    SL.get(EntityAssembler.class).assemble(ssd);
                } else if(so instanceof SpawnCoffeeItemSO) {
                    // Links the coffee item to the first coffee machine and the first programmer
                    // that the entity manager returns.
                    CoffeeMachine cm = SL.get(EntityManager.class).getFirst(CoffeeMachine.class);
                    Programmer p = SL.get(EntityManager.class).getFirst(Programmer.class);
                    CoffeeItem.CoffeeItemData ssd = new CoffeeItem.CoffeeItemData(cm, p);
                    SL.get(EntityAssembler.class).assemble(ssd);
                } else if(so instanceof RemoveSO) {
                    RemoveSO rso = (RemoveSO)so;
                    // Destroys the entity whose id the script object carries in sid.
                    SL.get(EntityManager.class).destroy_(rso.sid, true);
                }
                return null;
            }});
        
        //bg setup
        bgm.setBG(parseResult.bgc.bg);
    }
    
    /**
     * On each setup, applies the debug settings for muting music and sounds and resumes paused
     * sounds.
     */
    @Override
    public void setup() {
        MusicManager.muteMusic(DSM.isMusicDisabled());
        SoundManager.muteSounds(DSM.areSoundsDisabled());
        SoundManager.pauseSounds(false);
    }

    /**
     * The call order sets the layering: background, back map layer, entities, front map layer,
     * front entity layer, particles, then lights. All of these are drawn between setting and
     * clearing the darkness stencil.
     */
    protected void drawWorldSpace(MySpriteBatch sb, MySpriteCache sc, float dTime) {
     // map loading
        if (map.load(sb, sc))
            map.finish();

        // actual drawing code
        float ingameDTime = tm.getDeltaTime() * tm.getTimeScale();
        
        //darkness on
        SL.get(Darkness.class).setStencilBuffer(sb, c);

        bgm.draw(sb, c, map);
        // Submits the batched background draws before the map layers begin.
        sb.flush();

        map.drawBack(sb, c);
        // Entities and particles animate with the time manager's delta multiplied by its scale.
        // For example, 0.016 s at scale 0.5 gives 0.008 s, so slow motion also slows animation.
        SL.get(EntityManager.class).draw(sb, ingameDTime, c);
        map.drawFront(sb, c);
        SL.get(EntityManager.class).drawFront(sb, c);

        SL.get(ParticleManager.class).draw(sb, c, ingameDTime);

        //darkness
        SL.get(Darkness.class).drawLights(sb, ingameDTime);


        // Debug drawing code
        if (DFM.isActive("attractors")) {
            c.drawAttractors(sb);
        }
        if (DFM.isActive("pushers")) {
            c.drawPushers(sb);
        }
        if (DFM.isActive("rails")) {
            SL.get(RailManager.class).drawDebug(sb, c);
        }

        //darkness off
        SL.get(Darkness.class).clearStencilBuffer(sb);
        
        // Debug drawing code
        if (DFM.isActive("boundingBoxes")) {
            // Flushes pending sprites so they are drawn before the simulator renders its bounding
            // boxes with the camera. This happens after the darkness stencil has been cleared.
            sb.flush();
            SL.get(Simulator.class).draw(c);
        }
    }
    
    protected void drawScreenSpace(MySpriteBatch sb, float dTime) {
        SL.get(Curtain.class).draw(sb);
    }

    @Override
    public void draw(MySpriteCache sc, MySpriteBatch sb, float dTime) {
        // World space is drawn with the camera's combined matrix, then screen space with the
        // default projection, each in its own begin/end pair. A RuntimeException is printed and
        // does not escape draw.
        try {
            sb.setProjectionMatrix(c.getCombinedMatrix());
            sb.begin();
            drawWorldSpace(sb, sc, dTime);
            sb.end();
            
            sb.setProjectionMatrix(c.getDefaultProjectionMatrix());
            sb.begin();
            drawScreenSpace(sb, dTime);
            sb.end();
        } catch(RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Screen input() {
        // Returning this keeps the same screen active; only the debug flags react to input here.
        DFM.input();
        return this;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void resize(int width, int height) {
        // Keeps the camera viewport in step with the window size.
        c.resize(width, height);
    }

    @Override
    public Screen update(float realDTime) {
        try {
            // Processes queued entity creation and destruction before any fixed step of this frame
            // runs.
            SL.get(EntityManager.class).tick();
            
            tm.update(realDTime);
            float timeScale = tm.getTimeScale();

            // Fixed delta time updates
            accumulator += realDTime * timeScale;
            // Runs one 0.02 s step while any scaled time remains, carrying the overshoot forward
            // as a negative value. With realDTime 0.05 and scale 1, starting from zero, steps run
            // at 0.05, 0.03 and 0.01, leaving -0.01 for the next frame. At time scale 0 nothing is
            // added, so no steps run once the accumulator is not positive.
            while(accumulator > 0) {
                try {
                    fixedDTUpdate(realDTime);
                } catch(Error e) {
                    e.printStackTrace();
                }
                accumulator -= 0.02F;
            }
            
        } catch(RuntimeException e) {
            e.printStackTrace();
        }
        
        return this;
    }
    
    protected void fixedDTUpdate(float realDTime) {
        // Each subsystem advances by the fixed 0.02 s in this order: rails, entities, scripts,
        // physics, curtain, then background. The realDTime argument is not used for stepping.
        SL.get(RailManager.class).update(0.02F);
        SL.get(EntityManager.class).update(0.02F);
        SL.get(ScriptManager.class).update(0.02F);
        SL.get(Simulator.class).update(0.02F);
        SL.get(Curtain.class).update(0.02F);
        
        //bg update
        bgm.update(0.02F, c, map);
    }

    @Override
    public void dispose() {
        cleanup();
    }

    /**
     * Does cleanup for this IngameScreen instance. The disposal method
     * delegates all cleanup operations to this method.
     */
    @Override
    public void cleanup() {
        // Dynamic sounds are stopped first. Map, entities, particles and physics are then released
        // while their services are still registered, and SL.clear runs last because each earlier
        // step fetches its service from SL.
        SoundManager.stopDynamicSounds();

        //unload / clears
        map.unload();
        SL.get(EntityManager.class).destroyAll(true);
        SoundManager.updateDynamicSounds();
        SL.get(ParticleManager.class).unload();
        SL.get(Simulator.class).unload();
        SL.clear();
    }

}
