/*
 * Loads a GUI theme from a JSON file in the config directory, writing a default file first when
 * none exists, and keeps it in static state that is filled lazily on the first theme() call.
 * Callers may layer a runtime override theme and a string metadata map on top; typed accessors
 * read that metadata, and parsed colors and lists are memoized per key in four maps that are all
 * emptied whenever the metadata is replaced or the override is cleared. ThemeFile, ColorGroup and
 * ShapeGroup give the JSON shape that Gson maps: toTheme merges each present field onto the
 * defaults, and fromTheme writes the defaults out as text. Static helpers also blend, scale and
 * recolor packed ARGB ints.
 */
package br.com.veltato.guiapi.client.theme;

import br.com.veltato.guiapi.CbbrGuiApiMod;
import br.com.veltato.guiapi.api.GuiTheme;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class GuiThemeLoader {
	/**
	 * Unit-separator control character splitting a metadata value into list items when the value
	 * is not a JSON array.
	 */
	public static final String METADATA_LIST_SEPARATOR = "\u001F";
	/**
	 * Unanchored, so it is used with find() to pick a hex token out of longer text; the 8-digit
	 * branch is tried first so an ARGB run is not cut to its first six digits.
	 */
	private static final Pattern HEX_COLOR_PATTERN = Pattern.compile("#(?:[0-9A-Fa-f]{8}|[0-9A-Fa-f]{6})");
	/**
	 * Whole-string gate before Long.decode: an optional sign and then either 0x/0X hex or plain
	 * digits.
	 */
	private static final Pattern WHOLE_JAVA_COLOR_PATTERN = Pattern.compile("^[+-]?(?:0[xX][0-9A-Fa-f]+|\\d+)$");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Relative path used when Fabric cannot supply a config directory.
	 */
	private static final Path FALLBACK_THEME_PATH = Path.of("config", "cbbr_guiapi", "theme.json");

	/**
	 * Theme read from the file; holds the defaults until load() runs.
	 */
	private static GuiTheme theme = GuiTheme.defaultTheme();
	private static boolean loaded;
	/**
	 * Null means no override, and theme() then returns the file theme.
	 */
	private static GuiTheme runtimeOverride;
	private static Map<String, String> runtimeMetadata = Map.of();
	/**
	 * Optional values let a failed parse be cached too, so a bad string is parsed only once until
	 * the caches are cleared.
	 */
	private static final Map<String, Optional<Integer>> parsedColorCache = new HashMap<>();
	private static final Map<String, Optional<Integer>> metadataColorCache = new HashMap<>();
	private static final Map<String, List<String>> metadataListCache = new HashMap<>();
	private static final Map<String, List<Integer>> metadataColorsCache = new HashMap<>();

	private GuiThemeLoader() {
	}

	/**
	 * The missing directory and file are created before reading, so the first run leaves an
	 * editable default file behind. Any failure, whether I/O or malformed JSON, is logged and
	 * swapped for the defaults, and loaded is still set so theme() does not retry on every call.
	 * Calling it again reloads the file.
	 */
	public static GuiTheme load() {
		Path themePath = resolveThemePath();

		try {
			Files.createDirectories(themePath.getParent());
			if (Files.notExists(themePath)) {
				Files.writeString(themePath, GSON.toJson(ThemeFile.fromTheme(GuiTheme.defaultTheme())));
			}

			ThemeFile parsed = GSON.fromJson(Files.readString(themePath), ThemeFile.class);
			// Gson returns null for an empty document, which also falls back to the defaults.
			theme = parsed == null ? GuiTheme.defaultTheme() : parsed.toTheme(GuiTheme.defaultTheme());
		} catch (Exception exception) {
			CbbrGuiApiMod.LOGGER.error("Failed to load GuiAPI theme from {}", themePath, exception);
			theme = GuiTheme.defaultTheme();
		}

		loaded = true;
		return theme;
	}

	public static GuiTheme theme() {
		if (!loaded) {
			load();
		}
		// The file is always loaded first, even when an override is set, so a later
		// clearRuntimeOverride() has a theme to fall back to.
		return runtimeOverride != null ? runtimeOverride : theme;
	}

	/**
	 * Leaves the metadata and every cache as they are; only clearRuntimeOverride() resets them.
	 */
	public static void setRuntimeOverride(GuiTheme override) {
		runtimeOverride = override;
	}

	public static void clearRuntimeOverride() {
		runtimeOverride = null;
		// Clearing the override drops the metadata too, so the two are reset together.
		runtimeMetadata = Map.of();
		clearRuntimeMetadataCaches();
	}

	public static void setRuntimeMetadata(Map<String, String> metadata) {
		// Map.copyOf takes a snapshot, so later edits to the caller's map have no effect; it
		// throws on null keys or values.
		runtimeMetadata = metadata == null || metadata.isEmpty() ? Map.of() : Map.copyOf(metadata);
		// Every memoized result came from the old map, so all caches are emptied, the plain color
		// cache included.
		clearRuntimeMetadataCaches();
	}

	public static String metadata(String key) {
		if (key == null || key.isBlank()) {
			return null;
		}
		return runtimeMetadata.get(key);
	}

	public static int metadataColor(String key, int fallback) {
		Integer color = metadataColorOrNull(key);
		return color != null ? color : fallback;
	}

	public static Integer metadataColorOrNull(String key) {
		if (key == null || key.isBlank()) {
			return null;
		}
		// Keyed by metadata key; a missing or unparseable value stores an empty Optional, so it is
		// not looked up again until the metadata changes.
		return metadataColorCache.computeIfAbsent(key, ignored -> Optional.ofNullable(parseColorOrNull(metadata(key)))).orElse(null);
	}

	public static int metadataFirstColor(int fallback, String... keys) {
		Integer color = metadataFirstColorOrNull(keys);
		return color != null ? color : fallback;
	}

	/**
	 * Keys are tried in the order given and the first one that yields a color wins; null or blank
	 * keys just yield null and are skipped.
	 */
	public static Integer metadataFirstColorOrNull(String... keys) {
		if (keys == null) {
			return null;
		}
		for (String key : keys) {
			Integer color = metadataColorOrNull(key);
			if (color != null) {
				return color;
			}
		}
		return null;
	}

	/**
	 * Not cached; the trimmed value must be a plain decimal int, so " 12 " gives 12 while "12.5"
	 * or "0x10" give the fallback.
	 */
	public static int metadataInt(String key, int fallback) {
		String raw = metadata(key);
		if (raw == null || raw.isBlank()) {
			return fallback;
		}
		try {
			return Integer.parseInt(raw.trim());
		} catch (NumberFormatException ignored) {
			return fallback;
		}
	}

	public static float metadataFloat(String key, float fallback) {
		String raw = metadata(key);
		if (raw == null || raw.isBlank()) {
			return fallback;
		}
		try {
			float parsed = Float.parseFloat(raw.trim());
			// Float.parseFloat accepts "NaN" and "Infinity", so non-finite results are turned into
			// the fallback here.
			return Float.isFinite(parsed) ? parsed : fallback;
		} catch (NumberFormatException ignored) {
			return fallback;
		}
	}

	public static boolean metadataBoolean(String key, boolean fallback) {
		String raw = metadata(key);
		if (raw == null || raw.isBlank()) {
			return fallback;
		}
		// Any text other than a case-insensitive "true" gives false, not the fallback; "yes" gives
		// false.
		return Boolean.parseBoolean(raw.trim());
	}

	public static List<String> metadataList(String key) {
		if (key == null || key.isBlank()) {
			return List.of();
		}
		return metadataListCache.computeIfAbsent(key, ignored -> parseMetadataList(metadata(key)));
	}

	/**
	 * Returns the list of the first key that produces at least one color; unparseable items are
	 * dropped, so ["#FF0000", "bad"] gives [0xFFFF0000].
	 */
	public static List<Integer> metadataColors(String... keys) {
		if (keys == null) {
			return List.of();
		}
		for (String key : keys) {
			List<Integer> colors = metadataColorsForKey(key);
			if (!colors.isEmpty()) {
				return colors;
			}
		}
		return List.of();
	}

	public static int parseColor(String value, int fallback) {
		Integer parsed = parseColorOrNull(value);
		return parsed != null ? parsed : fallback;
	}

	public static Integer parseColorOrNull(String value) {
		if (value == null || value.isBlank()) {
			return null;
		}
		String normalized = value.trim();
		// The trimmed text is the cache key, so " #FFFFFF" and "#FFFFFF" share one entry.
		return parsedColorCache.computeIfAbsent(normalized, GuiThemeLoader::parseColorToken).orElse(null);
	}

	/**
	 * Whole-string forms are tried first; only after that does a scan look for an embedded hex
	 * token, so "red #00FF00 border" gives 0xFF00FF00.
	 */
	private static Optional<Integer> parseColorToken(String normalized) {
		Integer direct = parseDirectColor(normalized);
		if (direct != null) {
			return Optional.of(direct);
		}

		// Fall back to the first embedded #RRGGBB / #AARRGGBB token in the text
		Matcher matcher = HEX_COLOR_PATTERN.matcher(normalized);
		while (matcher.find()) {
			Integer color = parseDirectColor(matcher.group());
			if (color != null) {
				return Optional.of(color);
			}
		}
		return Optional.empty();
	}

	/**
	 * Component names are the JSON keys; boxed Integer and Boolean let a missing key come back as
	 * null and take the default.
	 */
	@Environment(EnvType.CLIENT)
	private record ThemeFile(
		ColorGroup surface,
		ColorGroup border,
		ColorGroup text,
		ColorGroup accent,
		ColorGroup semanticColors,
		ShapeGroup shapeRadii,
		Integer tabHeight,
		Integer sidebarWidth,
		Integer panelPadding,
		Integer rowHeight,
		Integer shadowStrength,
		Boolean textShadow
	) {
		/**
		 * Colors are written as eight-digit #AARRGGBB strings and radii as decimal strings, the
		 * same text forms that toTheme parses back.
		 */
		private static ThemeFile fromTheme(GuiTheme theme) {
			return new ThemeFile(
				ColorGroup.surface(theme),
				ColorGroup.border(theme),
				ColorGroup.text(theme),
				ColorGroup.accent(theme),
				ColorGroup.semantic(theme),
				ShapeGroup.fromTheme(theme),
				theme.tabHeight(),
				theme.sidebarWidth(),
				theme.panelPadding(),
				theme.rowHeight(),
				theme.shadowStrength(),
				theme.textShadow()
			);
		}

		/**
		 * Each value falls back on its own, so a file that only sets surface.frame to "#FF202020"
		 * changes that one color and keeps every other default.
		 */
		private GuiTheme toTheme(GuiTheme defaults) {
			ColorGroup surface = group(this.surface);
			ColorGroup border = group(this.border);
			ColorGroup text = group(this.text);
			ColorGroup accent = group(this.accent);
			ColorGroup semanticColors = group(this.semanticColors);
			ShapeGroup shapeRadii = shape(this.shapeRadii);
			return new GuiTheme(
				new GuiTheme.SurfaceColors(
					surface.get("frame", defaults.surface().frame()),
					surface.get("header", defaults.surface().header()),
					surface.get("panel", defaults.surface().panel()),
					surface.get("panelAlt", defaults.surface().panelAlt())
				),
				new GuiTheme.BorderColors(
					border.get("strong", defaults.border().strong()),
					border.get("subtle", defaults.border().subtle()),
					border.get("active", defaults.border().active())
				),
				new GuiTheme.TextColors(
					text.get("primary", defaults.text().primary()),
					text.get("secondary", defaults.text().secondary()),
					text.get("muted", defaults.text().muted()),
					text.get("inverse", defaults.text().inverse())
				),
				new GuiTheme.AccentColors(
					accent.get("tab", defaults.accent().tab()),
					accent.get("special", defaults.accent().special()),
					accent.get("progress", defaults.accent().progress()),
					accent.get("success", defaults.accent().success())
				),
				new GuiTheme.SemanticColors(
					semanticColors.get("info", defaults.semanticColors().info()),
					semanticColors.get("success", defaults.semanticColors().success()),
					semanticColors.get("warning", defaults.semanticColors().warning()),
					semanticColors.get("danger", defaults.semanticColors().danger()),
					semanticColors.get("special", defaults.semanticColors().special())
				),
				new GuiTheme.ShapeRadii(
					shapeRadii.get("panel", defaults.shapeRadii().panel()),
					shapeRadii.get("button", defaults.shapeRadii().button()),
					shapeRadii.get("badge", defaults.shapeRadii().badge()),
					shapeRadii.get("progress", defaults.shapeRadii().progress()),
					shapeRadii.get("tableRow", defaults.shapeRadii().tableRow()),
					shapeRadii.get("iconFrame", defaults.shapeRadii().iconFrame())
				),
				Objects.requireNonNullElse(tabHeight, defaults.tabHeight()),
				Objects.requireNonNullElse(sidebarWidth, defaults.sidebarWidth()),
				Objects.requireNonNullElse(panelPadding, defaults.panelPadding()),
				Objects.requireNonNullElse(rowHeight, defaults.rowHeight()),
				Objects.requireNonNullElse(shadowStrength, defaults.shadowStrength()),
				Objects.requireNonNullElse(textShadow, defaults.textShadow())
			);
		}

		/**
		 * A missing group becomes an all-null one, so each get() call takes its fallback.
		 */
		private static ColorGroup group(ColorGroup group) {
			return group == null
				? new ColorGroup(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null)
				: group;
		}

		private static ShapeGroup shape(ShapeGroup group) {
			return group == null
				? new ShapeGroup(null, null, null, null, null, null)
				: group;
		}
	}

	/**
	 * Alpha is clamped to 0..255 before shifting, so withAlpha(0x12345678, 300) gives 0xFF345678.
	 */
	public static int withAlpha(int color, int alpha) {
		return (Math.max(0, Math.min(alpha, 255)) << 24) | (color & 0x00FFFFFF);
	}

	/**
	 * A zero alpha is treated as opaque, so a bare 0xRRGGBB value scales down from 255; 0x80FFFFFF
	 * with factor 0.5 gives alpha round(128 * 0.5) = 0x40, and negative factors give alpha 0.
	 */
	public static int multiplyAlpha(int color, float factor) {
		int alpha = (color >>> 24) & 0xFF;
		if (alpha == 0) {
			alpha = 0xFF;
		}
		return withAlpha(color, Math.round(alpha * Math.max(0.0f, factor)));
	}

	/**
	 * Each color channel moves toward 255 by the given fraction while alpha is kept; channel 100
	 * with amount 0.5 becomes 100 + round(77.5) = 178.
	 */
	public static int brighten(int color, float amount) {
		int a = color >>> 24;
		int r = brightenChannel((color >>> 16) & 0xFF, amount);
		int g = brightenChannel((color >>> 8) & 0xFF, amount);
		int b = brightenChannel(color & 0xFF, amount);
		return a << 24 | r << 16 | g << 8 | b;
	}

	public static int darken(int color, float amount) {
		int a = color >>> 24;
		// The factor is floored at zero, so an amount above 1 gives black with the alpha
		// unchanged; channel 200 with amount 0.25 becomes 150.
		float factor = Math.max(0.0f, 1.0f - amount);
		int r = Math.max(0, Math.round(((color >>> 16) & 0xFF) * factor));
		int g = Math.max(0, Math.round(((color >>> 8) & 0xFF) * factor));
		int b = Math.max(0, Math.round((color & 0xFF) * factor));
		return a << 24 | r << 16 | g << 8 | b;
	}

	/**
	 * Alpha is blended along with the color channels and delta is clamped to 0..1; halfway from 0
	 * to 255 gives round(127.5) = 128.
	 */
	public static int lerpColor(int start, int end, float delta) {
		float clamped = Math.max(0.0f, Math.min(delta, 1.0f));
		int a = Math.round(((start >>> 24) & 0xFF) + (((end >>> 24) & 0xFF) - ((start >>> 24) & 0xFF)) * clamped);
		int r = Math.round(((start >>> 16) & 0xFF) + (((end >>> 16) & 0xFF) - ((start >>> 16) & 0xFF)) * clamped);
		int g = Math.round(((start >>> 8) & 0xFF) + (((end >>> 8) & 0xFF) - ((start >>> 8) & 0xFF)) * clamped);
		int b = Math.round((start & 0xFF) + ((end & 0xFF) - (start & 0xFF)) * clamped);
		return a << 24 | r << 16 | g << 8 | b;
	}

	/**
	 * One record serves all five JSON groups: each group fills only its own slots, and slots under
	 * any other name are read by no get() call.
	 */
	@Environment(EnvType.CLIENT)
	private record ColorGroup(
		String frame,
		String header,
		String panel,
		String panelAlt,
		String strong,
		String subtle,
		String active,
		String primary,
		String secondary,
		String muted,
		String inverse,
		String tab,
		String special,
		String progress,
		String success,
		String info,
		String warning,
		String danger
	) {
		private static ColorGroup surface(GuiTheme theme) {
			return new ColorGroup(
				hex(theme.surface().frame()),
				hex(theme.surface().header()),
				hex(theme.surface().panel()),
				hex(theme.surface().panelAlt()),
				null, null, null, null, null, null, null, null, null, null, null, null, null, null
			);
		}

		private static ColorGroup border(GuiTheme theme) {
			return new ColorGroup(
				null, null, null, null,
				hex(theme.border().strong()),
				hex(theme.border().subtle()),
				hex(theme.border().active()),
				null, null, null, null, null, null, null, null, null, null, null
			);
		}

		private static ColorGroup text(GuiTheme theme) {
			return new ColorGroup(
				null, null, null, null, null, null, null,
				hex(theme.text().primary()),
				hex(theme.text().secondary()),
				hex(theme.text().muted()),
				hex(theme.text().inverse()),
				null, null, null, null, null, null, null
			);
		}

		private static ColorGroup accent(GuiTheme theme) {
			return new ColorGroup(
				null, null, null, null, null, null, null, null, null, null, null,
				hex(theme.accent().tab()),
				hex(theme.accent().special()),
				hex(theme.accent().progress()),
				hex(theme.accent().success()),
				null, null, null
			);
		}

		/**
		 * success and special share their slots with the accent group, while the progress slot
		 * stays null.
		 */
		private static ColorGroup semantic(GuiTheme theme) {
			return new ColorGroup(
				null, null, null, null, null, null, null, null, null, null, null, null,
				hex(theme.semanticColors().special()),
				null,
				hex(theme.semanticColors().success()),
				hex(theme.semanticColors().info()),
				hex(theme.semanticColors().warning()),
				hex(theme.semanticColors().danger())
			);
		}

		/**
		 * Unknown names and unparseable strings both yield the fallback, the latter through
		 * parseColor.
		 */
		private int get(String key, int fallback) {
			return switch (key) {
				case "frame" -> parseColor(frame, fallback);
				case "header" -> parseColor(header, fallback);
				case "panel" -> parseColor(panel, fallback);
				case "panelAlt" -> parseColor(panelAlt, fallback);
				case "strong" -> parseColor(strong, fallback);
				case "subtle" -> parseColor(subtle, fallback);
				case "active" -> parseColor(active, fallback);
				case "primary" -> parseColor(primary, fallback);
				case "secondary" -> parseColor(secondary, fallback);
				case "muted" -> parseColor(muted, fallback);
				case "inverse" -> parseColor(inverse, fallback);
				case "tab" -> parseColor(tab, fallback);
				case "special" -> parseColor(special, fallback);
				case "progress" -> parseColor(progress, fallback);
				case "success" -> parseColor(success, fallback);
				case "info" -> parseColor(info, fallback);
				case "warning" -> parseColor(warning, fallback);
				case "danger" -> parseColor(danger, fallback);
				default -> fallback;
			};
		}
	}

	@Environment(EnvType.CLIENT)
	private record ShapeGroup(
		String panel,
		String button,
		String badge,
		String progress,
		String tableRow,
		String iconFrame
	) {
		/**
		 * Radii are stored as text so that a non-integer entry in the file falls back in get()
		 * instead of failing the whole Gson read.
		 */
		private static ShapeGroup fromTheme(GuiTheme theme) {
			return new ShapeGroup(
				Integer.toString(theme.shapeRadii().panel()),
				Integer.toString(theme.shapeRadii().button()),
				Integer.toString(theme.shapeRadii().badge()),
				Integer.toString(theme.shapeRadii().progress()),
				Integer.toString(theme.shapeRadii().tableRow()),
				Integer.toString(theme.shapeRadii().iconFrame())
			);
		}

		private int get(String key, int fallback) {
			return switch (key) {
				case "panel" -> parseInt(panel, fallback);
				case "button" -> parseInt(button, fallback);
				case "badge" -> parseInt(badge, fallback);
				case "progress" -> parseInt(progress, fallback);
				case "tableRow" -> parseInt(tableRow, fallback);
				case "iconFrame" -> parseInt(iconFrame, fallback);
				default -> fallback;
			};
		}
	}

	private static String hex(int color) {
		// %X prints a negative int as its 32-bit two's-complement form, so 0xFF1A1A1A becomes
		// "#FF1A1A1A".
		return String.format("#%08X", color);
	}

	/**
	 * Strings come back without quotes, numbers and booleans as their literal text, and objects or
	 * arrays as JSON; null becomes "", which arrayToList then drops.
	 */
	private static String jsonValue(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return "";
		}
		if (element.isJsonPrimitive()) {
			return element.getAsJsonPrimitive().isString()
				? element.getAsString()
				: element.getAsJsonPrimitive().toString();
		}
		return element.toString();
	}

	private static List<String> arrayToList(JsonArray array) {
		List<String> values = new ArrayList<>(array.size());
		for (JsonElement element : array) {
			String value = jsonValue(element).trim();
			if (!value.isEmpty()) {
				values.add(value);
			}
		}
		// Items that are blank after trimming are skipped, and an immutable copy is returned.
		return List.copyOf(values);
	}

	private static int parseInt(String value, int fallback) {
		if (value == null || value.isBlank()) {
			return fallback;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException ignored) {
			return fallback;
		}
	}

	private static int brightenChannel(int value, float amount) {
		// Math.min caps the result when amount is above 1.
		return Math.min(255, value + Math.round((255 - value) * amount));
	}

	private static Path resolveThemePath() {
		try {
			Path configDir = FabricLoader.getInstance().getConfigDir();
			return configDir == null ? FALLBACK_THEME_PATH : configDir.resolve("cbbr_guiapi").resolve("theme.json");
		} catch (Exception ignored) {
			return FALLBACK_THEME_PATH;
		}
	}

	private static void clearRuntimeMetadataCaches() {
		parsedColorCache.clear();
		metadataColorCache.clear();
		metadataListCache.clear();
		metadataColorsCache.clear();
	}

	/**
	 * A value wrapped in brackets is tried as a JSON array first, so "[\"#FF0000\", 5]" gives
	 * ["#FF0000", "5"]. If that parse fails, or the value is not bracketed, the value is split on
	 * the separator; with limit -1 trailing empty items are kept and then filtered out. A plain
	 * value with no separator becomes a one-item list.
	 */
	private static List<String> parseMetadataList(String raw) {
		if (raw == null || raw.isBlank()) {
			return List.of();
		}
		String normalized = raw.trim();
		if (normalized.startsWith("[") && normalized.endsWith("]")) {
			try {
				JsonArray array = GSON.fromJson(normalized, JsonArray.class);
				if (array != null) {
					return arrayToList(array);
				}
			} catch (Exception ignored) {
			}
		}
		return java.util.Arrays.stream(normalized.split(METADATA_LIST_SEPARATOR, -1))
			.map(String::trim)
			.filter(value -> !value.isEmpty())
			.toList();
	}

	private static List<Integer> metadataColorsForKey(String key) {
		if (key == null || key.isBlank()) {
			return List.of();
		}
		// Cached per key, an empty result included; parseColorOrNull fills its own cache as it
		// goes.
		return metadataColorsCache.computeIfAbsent(key, ignored -> {
			List<String> rawValues = metadataList(key);
			if (rawValues.isEmpty()) {
				return List.of();
			}
			List<Integer> colors = new ArrayList<>(rawValues.size());
			for (String rawValue : rawValues) {
				Integer color = parseColorOrNull(rawValue);
				if (color != null) {
					colors.add(color);
				}
			}
			return colors.isEmpty() ? List.of() : List.copyOf(colors);
		});
	}

	private static Integer parseDirectColor(String normalized) {
		if (normalized == null || normalized.isBlank()) {
			return null;
		}

		try {
			if (normalized.startsWith("#")) {
				String hex = normalized.substring(1);
				// Six digits get full alpha forced in, so "#336699" gives 0xFF336699.
				if (hex.length() == 6) {
					return 0xFF000000 | Integer.parseUnsignedInt(hex, 16);
				}
				if (hex.length() == 8) {
					// Parsed as a long and narrowed, so values above 0x7FFFFFFF such as
					// "#FF336699" become the matching negative int.
					return (int) Long.parseLong(hex, 16);
				}
				// Any other digit count after "#" is rejected.
				return null;
			}
			if (!WHOLE_JAVA_COLOR_PATTERN.matcher(normalized).matches()) {
				return null;
			}
			// The int cast keeps the low 32 bits, so "0xFF336699" gives 0xFF336699 and decimal
			// "16777215" gives 0x00FFFFFF with zero alpha. Long.decode reads a leading zero as
			// octal, so "010" gives 8. A number too large for a long throws and returns null.
			long decoded = Long.decode(normalized);
			return (int) decoded;
		} catch (NumberFormatException ignored) {
			return null;
		}
	}

}
