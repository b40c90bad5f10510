/*
 * Declares the server-side config spec. A static initializer assigns each field while building the
 * sections energy, weapons with missiles inside it, laser_designator and performance, then builds
 * SPEC last. Every push is paired with a pop, and that pairing decides the key paths, such as
 * weapons.missiles.irMissileMaxTimeTicks.
 */
package com.weldaTo.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class WariumTacticsServerConfig {
    public static final ForgeConfigSpec SPEC;

    // Default matches WariumTactics' boosted solar output.
    public static final ForgeConfigSpec.IntValue SOLAR_FE_PER_TICK;

    // Stock Warium Power Reactor is 3000 FE/t; WariumTactics defaults to 4096 FE/t.
    public static final ForgeConfigSpec.IntValue POWER_REACTOR_FE_PER_TICK;

    // Stock Warium Jet Turbine base power is 51.0; WariumTactics keeps it as the default.
    public static final ForgeConfigSpec.DoubleValue JET_ENGINE_BASE_POWER;

    // RAC rounds per game tick, 1 to 20 (1 = stock 1200 RPM).
    public static final ForgeConfigSpec.IntValue ROTARY_AUTOCANNON_ROUNDS_PER_TICK;

    // Maximum active flight time, in ticks, for large radar / radar spear / seeker spear / IR missiles.
    // The missile remains active while Time <= MaxTime and self-destructs on the following tick.
    public static final ForgeConfigSpec.IntValue LARGE_RADAR_MISSILE_MAX_TIME_TICKS;
    /**
     * Radar spear, seeker spear and IR limits share the 1 to 12000 range; 12000 ticks is ten
     * minutes at 20 ticks per second.
     */
    public static final ForgeConfigSpec.IntValue RADAR_SPEAR_MISSILE_MAX_TIME_TICKS;
    public static final ForgeConfigSpec.IntValue SEEKER_SPEAR_MISSILE_MAX_TIME_TICKS;
      public static final ForgeConfigSpec.IntValue IR_MISSILE_MAX_TIME_TICKS;
    /**
     * Defaults to false, so the testing behaviour described in its comment is off unless a server
     * enables it.
     */
    public static final ForgeConfigSpec.BooleanValue LASER_DESIGNATOR_PERSIST_LOCKS_FOR_TESTING;

    /**
     * Both rotor toggles default to true, so the effect entity and obstruction particles are off
     * unless a server turns them back on.
     */
    public static final ForgeConfigSpec.BooleanValue DISABLE_HELI_ROTOR_EFFECT_ENTITY;
    public static final ForgeConfigSpec.BooleanValue DISABLE_HELI_ROTOR_OBSTRUCTION_PARTICLES;
    public static final ForgeConfigSpec.IntValue HELI_ROTOR_OBSTRUCTION_SCAN_INTERVAL_TICKS;

    static {
        final ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment("Energy generation tweaks")
                .push("energy");

        // Range 0 to 1,000,000 FE/t with default 20; 0 is allowed and injects nothing.
        SOLAR_FE_PER_TICK = b
                .comment(
                        "FE/t injected into the block below a Solar Generator when it has sky access (server-side).",
                        "Default is 20 to match WariumTactics' boosted solar output."
                )
                .defineInRange("solarGeneratorFePerTick", 20, 0, 1_000_000);

        // Shares the solar bound of 0 to 1,000,000; values outside it fall back to 4096.
        POWER_REACTOR_FE_PER_TICK = b
                .comment(
                        "FE/t injected by Warium's Power Reactor into the attached energy storage.",
                        "Stock Warium value is 3000.",
                        "WariumTactics default is 4096."
                )
                .defineInRange("powerReactorFePerTick", 4096, 0, 1_000_000);

        // Double-valued, so fractional powers such as 51.5 are accepted within 0.0 to 1,000,000.0.
        JET_ENGINE_BASE_POWER = b
                .comment(
                        "Base power of Warium's Jet Turbine.",
                        "Stock Warium value is 51.0."
                )
                .defineInRange("jetEngineBasePower", 51.0, 0.0, 1_000_000.0);

        // Closes energy before weapons opens, keeping the two sections siblings.
        b.pop();

        b.comment("Weapon behavior tweaks")
                .push("weapons");

        // RPM is rounds per tick times 1200, since 20 ticks per second times 60 seconds is 1200; 5
        // gives 6000 and the maximum of 20 gives 24000. A value of 0 is impossible because the
        // lower bound is 1.
        ROTARY_AUTOCANNON_ROUNDS_PER_TICK = b
                .comment(
                        "Total RAC rounds fired per game tick.",
                        "1 = stock Warium behavior (1200 RPM).",
                        "5 = 6000 RPM."
                )
                .defineInRange("rotaryAutocannonRoundsPerTick", 1, 1, 20);

        // Pushed while weapons is still open, so missiles becomes a subsection of weapons.
        b.comment("Missile lifetime / active thrust time tweaks")
                .push("missiles");

        // Default 140 keeps the missile active through tick 140 and self-destructing on tick 141;
        // the lower bound of 1 still allows one active tick before self-destruct on tick 2.
        LARGE_RADAR_MISSILE_MAX_TIME_TICKS = b
                .comment(
                        "Maximum active flight time, in ticks, for crusty_chunks:large_radar_missile_projectile.",
                        "Stock Warium value is 140 ticks.",
                        "The missile remains active while Time <= this value, then self-destructs on the next tick.",
                        "Example: 200 means active through tick 200 and self-destructs on tick 201."
                )
                .defineInRange("largeRadarMissileMaxTimeTicks", 140, 1, 12000);

        RADAR_SPEAR_MISSILE_MAX_TIME_TICKS = b
                .comment(
                        "Maximum active flight time, in ticks, for crusty_chunks:radar_spear_missile_projectile.",
                        "Stock Warium value is 130 ticks.",
                        "The missile remains active while Time <= this value, then self-destructs on the next tick."
                )
                .defineInRange("radarSpearMissileMaxTimeTicks", 130, 1, 12000);

        SEEKER_SPEAR_MISSILE_MAX_TIME_TICKS = b
                .comment(
                        "Maximum active flight time, in ticks, for crusty_chunks:seeker_spear_missile_projectile.",
                        "Stock Warium value is 130 ticks.",
                        "The missile remains active while Time <= this value, then self-destructs on the next tick."
                )
                .defineInRange("seekerSpearMissileMaxTimeTicks", 130, 1, 12000);

        IR_MISSILE_MAX_TIME_TICKS = b
                .comment(
                        "Maximum active flight time, in ticks, for crusty_chunks:ir_missile.",
                        "Stock Warium value is 130 ticks.",
                        "The missile remains active while Time <= this value, then self-destructs on the next tick."
                )
                .defineInRange("irMissileMaxTimeTicks", 130, 1, 12000);

        // First pop closes missiles.
        b.pop();
        // Second pop closes weapons; with only one pop, laser_designator would nest under weapons.
        b.pop();

        b.comment("Laser designator testing tweaks")
                .push("laser_designator");

        // The key persistCompletedLocksUntilSmokeCountermeasure differs from the field name, so
        // search the config file by that key.
        LASER_DESIGNATOR_PERSIST_LOCKS_FOR_TESTING = b
                .comment(
                        "Testing-only convenience option for solo testing.",
                        "false = normal behavior: handheld laser designation must be continuously maintained and is lost when the designator stops painting or loses line-of-sight.",
                        "true = once the 5 second lock is completed, the painted target remains targetable by linked strike ordnance until that target clears it with smoke countermeasures, the designator logs out, or the server restarts."
                )
                .define("persistCompletedLocksUntilSmokeCountermeasure", false);

        b.pop();

        b.comment("Performance-oriented toggles")
                .push("performance");

        DISABLE_HELI_ROTOR_EFFECT_ENTITY = b
                .comment(
                        "Disables WariumVS' short-lived HeliEffectEntity spam for both normal and large helicopter rotors.",
                        "This removes the rotor wash effect entity and its repeated nearby-entity lookup,",
                        "but keeps the actual rotor lift/force logic intact."
                )
                .define("disableHeliRotorEffectEntity", true);

        DISABLE_HELI_ROTOR_OBSTRUCTION_PARTICLES = b
                .comment(
                        "Disables the obstruction warning particles from helicopter rotors.",
                        "This does not change whether the rotor detects obstructions; it only suppresses the visual warning effect."
                )
                .define("disableHeliRotorObstructionParticles", true);

        // At the default 5 the sweep runs once every 5 ticks, four times a second instead of
        // twenty; at 200 it runs once every ten seconds.
        HELI_ROTOR_OBSTRUCTION_SCAN_INTERVAL_TICKS = b
                .comment(
                        "How often helicopter rotors recompute their 16x16 / 18x18 obstruction sweep.",
                        "1 = stock behavior (every tick).",
                        "5 = recommended performance setting that keeps obstruction behavior while cutting most of the repeated scan cost."
                )
                .defineInRange("heliRotorObstructionScanIntervalTicks", 5, 1, 200);

        b.pop();

        // Built last, after the final pop, so every field above is assigned when SPEC exists.
        SPEC = b.build();
    }

    /**
     * Private constructor; the class is only a holder for static config values.
     */
    private WariumTacticsServerConfig() {}
}
