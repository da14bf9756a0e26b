/* Stand-in for the game's start: it does what Fabric Loader and the Minecraft client do for this
 * mod, and no more. It loads the mods that fabric.mod.json names, then plays the commands read
 * from standard input, one a line, on the stand-ins, printing what the game would show. */
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.classfile.Annotation;
import java.lang.classfile.AnnotationElement;
import java.lang.classfile.AnnotationValue;
import java.lang.classfile.Attributes;
import java.lang.classfile.ClassFile;
import java.lang.classfile.ClassModel;
import java.lang.constant.ClassDesc;
import java.lang.constant.ConstantDescs;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.EyeOfEnder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Main {
    /** How far a thrown eye flies before it stops. */
    private static final double EYE_FLIGHT = 12;
    /** Ticks the game runs after an eye stops, long enough for a shattered one to be given up. */
    private static final int SHATTER_TICKS = 12;

    private final Minecraft mc = new Minecraft();
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final FabricClientCommandSource chat = message -> System.out.println("[chat] " + message.getString());
    /** The @Inject handlers at the head of KeyboardHandler.setClipboard, with the object each runs on. */
    private final List<Object[]> clipboardHooks = new ArrayList<>();
    private long seed;

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        // Only --gameDir is read; Minecraft's Main parses many more options, such as the user,
        // version and assets, before it builds the client.
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
        FabricLoader.getInstance().setGameDir(gameDir);
        Main host = new Main();
        host.loadMods();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            int hash = line.indexOf('#');
            String command = (hash < 0 ? line : line.substring(0, hash)).trim();
            if (command.isEmpty()) continue;
            try {
                host.run(command);
            } catch (Exception e) {
                System.out.println("[host] can't do '" + command + "': " + e.getMessage());
            }
            host.tick();
        }
        ForkJoinPool.commonPool().awaitQuiescence(1, TimeUnit.MINUTES);
    }

    /** Fabric Loader's part: every fabric.mod.json on the classpath, its client entrypoints and mixins. */
    private void loadMods() throws Exception {
        ClassLoader loader = Main.class.getClassLoader();
        var mods = loader.getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            JsonObject mod = readJson(mods.nextElement().openStream());
            // Each mixins entry must be a plain config name here; Fabric Loader also accepts an
            // object giving the config and its environment.
            for (JsonElement mixins : mod.getAsJsonArray("mixins")) loadMixins(loader, mixins.getAsString());
            // Entrypoints are taken as plain class names only; Fabric Loader also accepts a
            // Class::member reference and an object naming a language adapter.
            for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                Class<?> type = Class.forName(entry.getAsString(), true, loader);
                ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
            }
            System.out.println("[host] loaded " + mod.get("name").getAsString() + " ("
                    + mod.get("id").getAsString() + " " + mod.get("version").getAsString() + ")");
        }
        // Fired once at start-up with a null CommandBuildContext; Fabric API fires it with a real
        // one whenever the server sends its command tree.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
    }

    /** No mixin transformer runs here: the handlers that a config injects at the head of
     *  KeyboardHandler.setClipboard are kept, each with an object of its mixin class to run on.
     *  @Mixin is kept in the class file only, so it is read from there. */
    private void loadMixins(ClassLoader loader, String config) throws Exception {
        JsonObject json = readJson(loader.getResourceAsStream(config));
        for (JsonElement name : json.getAsJsonArray("client")) {
            Class<?> mixin = Class.forName(json.get("package").getAsString() + "." + name.getAsString(), true, loader);
            ClassModel model;
            try (InputStream in = loader.getResourceAsStream(mixin.getName().replace('.', '/') + ".class")) {
                model = ClassFile.of().parse(in.readAllBytes());
            }
            Annotation target = model.findAttribute(Attributes.runtimeInvisibleAnnotations()).stream()
                    .flatMap(attribute -> attribute.annotations().stream())
                    .filter(an -> an.classSymbol().equals(ClassDesc.of(Mixin.class.getName()))).findFirst().orElse(null);
            if (target == null || !targets(target).contains(ClassDesc.of(KeyboardHandler.class.getName()))) continue;
            for (Method m : mixin.getDeclaredMethods()) {
                Inject inject = m.getAnnotation(Inject.class);
                if (inject == null || !List.of(inject.method()).contains("setClipboard")
                        || !inject.at()[0].value().equals("HEAD")) continue;
                m.setAccessible(true);
                clipboardHooks.add(new Object[]{m, instanceOf(mixin)});
            }
        }
    }

    /** The classes that a @Mixin annotation names. */
    private static List<ClassDesc> targets(Annotation mixin) {
        List<ClassDesc> out = new ArrayList<>();
        for (AnnotationElement e : mixin.elements()) {
            if (e.name().equalsString("value") && e.value() instanceof AnnotationValue.OfArray a)
                for (AnnotationValue v : a.values()) if (v instanceof AnnotationValue.OfClass c) out.add(c.classSymbol());
        }
        return out;
    }

    /** An object of the (abstract) mixin class: a subclass with only a constructor, defined beside it. */
    private static Object instanceOf(Class<?> mixin) throws Exception {
        ClassDesc parent = ClassDesc.of(mixin.getName());
        byte[] bytes = ClassFile.of().build(ClassDesc.of(mixin.getName() + "$Applied"), c -> c
                .withSuperclass(parent)
                .withMethodBody(ConstantDescs.INIT_NAME, ConstantDescs.MTD_void, ClassFile.ACC_PUBLIC, b -> b
                        .aload(0).invokespecial(parent, ConstantDescs.INIT_NAME, ConstantDescs.MTD_void).return_()));
        Class<?> applied = MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(bytes);
        return applied.getConstructor().newInstance();
    }

    private static JsonObject readJson(InputStream in) throws IOException {
        try (in) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** One client tick, and the frame drawn after it (the HUD, unseen). */
    private void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        // One HUD frame follows each tick here; the game draws frames at its own rate, independent
        // of its 20 ticks a second.
        drawHud();
    }

    private GuiGraphicsExtractor drawHud() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(Gui.WIDTH);
        for (HudElement element : HudElementRegistry.elements()) element.render(g, new DeltaTracker() { });
        return g;
    }

    private void run(String line) throws Exception {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "join" -> join(w[1], w[2], Long.parseLong(w[3]));
            case "dim" -> {
                ClientLevel level = new ClientLevel(w[1].equals("nether") ? Level.NETHER : Level.OVERWORLD, seed);
                mc.level = level;
                mc.player.setLevel(level);
            }
            case "leave" -> leave();
            case "at" -> {
                mc.player.setPos(Double.parseDouble(w[1]), 64, Double.parseDouble(w[2]));
                mc.player.setYRot(Float.parseFloat(w[3]));
            }
            case "hold" -> {
                ItemStack eye = new ItemStack(Items.ENDER_EYE);
                boolean none = w[1].equals("none"), offhand = w.length > 2 && w[2].equals("offhand");
                mc.player.setItems(none || offhand ? ItemStack.EMPTY : eye, offhand ? eye : ItemStack.EMPTY);
            }
            case "throw" -> throwEye(Double.parseDouble(w[1]), Double.parseDouble(w[2]),
                    w.length > 3 && w[3].equals("shatter"));
            case "copy" -> {
                String text = line.substring(line.indexOf(' ') + 1);
                mc.keyboardHandler.setClipboard(text);
                // The hooks run after setClipboard here, each with a CallbackInfo that cannot be
                // cancelled; a real head injection runs before the method body and, when declared
                // cancellable, can stop it.
                for (Object[] hook : clipboardHooks)
                    ((Method) hook[0]).invoke(hook[1], text, new CallbackInfo("setClipboard", false));
            }
            case "key" -> {
                KeyMapping key = KeyMappingHelper.registered(w[1]);
                if (key == null) throw new IllegalArgumentException("no key mapping " + w[1]);
                mc.setShiftDown(w.length > 2 && w[2].equals("shift"));
                key.click();
                tick();
                mc.setShiftDown(false);
            }
            case "f3" -> mc.getDebugOverlay().toggleOverlay();
            case "reduced" -> mc.player.setReducedDebugInfo(w[1].equals("on"));
            case "cmd" -> {
                try {
                    dispatcher.execute(line.substring(4), chat);
                } catch (CommandSyntaxException e) {
                    System.out.println("[chat] " + e.getMessage());
                }
            }
            case "screen" -> printScreen();
            case "click" -> mc.gui.screen().children().get(Integer.parseInt(w[1]) - 1).onPress();
            case "tick" -> {
                for (int i = Integer.parseInt(w[1]); i > 0; i--) tick();
            }
            case "wait" -> ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.MINUTES);
            case "hud" -> {
                List<String> rows = drawHud().rows();
                if (rows.isEmpty()) System.out.println("[hud] (nothing)");
                for (String row : rows) System.out.println("[hud] " + row);
                System.out.println();
            }
            default -> throw new IllegalArgumentException("unknown command");
        }
    }

    private void join(String kind, String where, long seed) {
        if (mc.level != null) leave();
        this.seed = seed;
        if (kind.equals("sp")) {
            mc.connect(new IntegratedServer(FabricLoader.getInstance().getGameDir().resolve("saves").resolve(where)), null);
        } else {
            mc.connect(null, new ServerData(where));
        }
        mc.level = new ClientLevel(Level.OVERWORLD, seed);
        mc.player = new LocalPlayer(mc.level);
    }

    private void leave() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPacketListener(), mc);
        mc.level = null;
        mc.player = null;
        mc.connect(null, null);
    }

    /** The player throws an eye towards (sx, sz): it flies up to 12 blocks, then drops or shatters. */
    private void throwEye(double sx, double sz, boolean shatter) {
        ClientLevel level = mc.level;
        double x = mc.player.getX(), z = mc.player.getZ();
        EyeOfEnder eye = new EyeOfEnder();
        eye.setPos(x, 65, z);
        level.addEntity(eye);
        ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(eye, level);
        // The eye reaches its end within two ticks here; in the game a thrown eye flies for about
        // 80 ticks.
        tick();
        double dx = sx - x, dz = sz - z, d = Math.hypot(dx, dz);
        double step = d == 0 ? 0 : Math.min(EYE_FLIGHT, d) / d;
        eye.setPos(x + dx * step, 66, z + dz * step);
        tick();
        level.removeEntity(eye);
        // Whether it shatters is the command's choice here; in the game about one eye in five
        // shatters at random.
        if (!shatter) {
            ItemEntity drop = new ItemEntity(new ItemStack(Items.ENDER_EYE));
            drop.setPos(eye.getX(), 66, eye.getZ());
            level.addEntity(drop);
            ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(drop, level);
        }
        for (int i = shatter ? SHATTER_TICKS : 1; i > 0; i--) tick();
    }

    private void printScreen() {
        Screen screen = mc.gui.screen();
        if (screen == null) {
            System.out.println("[screen] (none)\n");
            return;
        }
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(Gui.WIDTH);
        screen.extractBackground(g, 0, 0, 0);
        screen.extractRenderState(g, 0, 0, 0);
        for (String row : g.rows()) System.out.println("[screen] " + row);
        List<Button> buttons = screen.children();
        for (int i = 0; i < buttons.size(); i++)
            System.out.println("[button " + (i + 1) + "] " + buttons.get(i).getMessage().getString());
        System.out.println();
    }
}
