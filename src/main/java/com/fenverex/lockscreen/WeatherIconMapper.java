package com.fenverex.lockscreen;

/**
 * Maps an OpenWeatherMap condition (icon name such as "10d" and condition code such as 500) to a
 * weather drawable: a coloured set for light backgrounds and a white set for the "white" icon style.
 * The condition code decides; the icon name gives day or night, and decides alone when the code is
 * not a known one.
 */
class WeatherIconMapper {

	private static final int CLEAR = 0, PARTLY_CLOUDY = 1, CLOUDY = 2, RAIN = 3, THUNDERSTORM = 4,
			SNOW = 5, MIST = 6, UNKNOWN = 7;

	static int getWeatherResource(String iconName, int conditionId) {
		boolean night = isNight(iconName);
		switch (condition(iconName, conditionId)) {
		case CLEAR: return night ? R.drawable.weather_clear_night : R.drawable.weather_clear_day;
		case PARTLY_CLOUDY: return night ? R.drawable.weather_partly_cloudy_night : R.drawable.weather_partly_cloudy_day;
		case CLOUDY: return R.drawable.weather_cloudy;
		case RAIN: return R.drawable.weather_rain;
		case THUNDERSTORM: return R.drawable.weather_thunderstorm;
		case SNOW: return R.drawable.weather_snow;
		case MIST: return R.drawable.weather_mist;
		default: return R.drawable.weather_unknown;
		}
	}

	static int getWhiteWeatherResource(String iconName, int conditionId) {
		boolean night = isNight(iconName);
		switch (condition(iconName, conditionId)) {
		case CLEAR: return night ? R.drawable.weather_white_clear_night : R.drawable.weather_white_clear_day;
		case PARTLY_CLOUDY: return night ? R.drawable.weather_white_partly_cloudy_night : R.drawable.weather_white_partly_cloudy_day;
		case CLOUDY: return R.drawable.weather_white_cloudy;
		case RAIN: return R.drawable.weather_white_rain;
		case THUNDERSTORM: return R.drawable.weather_white_thunderstorm;
		case SNOW: return R.drawable.weather_white_snow;
		case MIST: return R.drawable.weather_white_mist;
		default: return R.drawable.weather_white_unknown;
		}
	}

	private static boolean isNight(String iconName) {
		return iconName != null && iconName.endsWith("n");
	}

	/**
	 * Condition codes: 2xx thunderstorm, 3xx drizzle, 5xx rain, 6xx snow, 7xx mist, fog and the like,
	 * 800 clear, 801-802 few or scattered clouds, 803-804 broken or overcast clouds. Icon names:
	 * 01 clear, 02-03 few or scattered clouds, 04 broken clouds, 09-10 rain, 11 thunderstorm, 13 snow,
	 * 50 mist.
	 */
	private static int condition(String iconName, int conditionId) {
		switch (conditionId / 100) {
		case 2: return THUNDERSTORM;
		case 3:
		case 5: return RAIN;
		case 6: return SNOW;
		case 7: return MIST;
		case 8:
			if (conditionId == 800) return CLEAR;
			if (conditionId <= 802) return PARTLY_CLOUDY;
			if (conditionId <= 804) return CLOUDY;
			break;
		}
		String code = iconName == null || iconName.length() < 2 ? "" : iconName.substring(0, 2);
		if (code.equals("01")) return CLEAR;
		if (code.equals("02") || code.equals("03")) return PARTLY_CLOUDY;
		if (code.equals("04")) return CLOUDY;
		if (code.equals("09") || code.equals("10")) return RAIN;
		if (code.equals("11")) return THUNDERSTORM;
		if (code.equals("13")) return SNOW;
		if (code.equals("50")) return MIST;
		return UNKNOWN;
	}
}
