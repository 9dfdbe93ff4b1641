package ru.dalvenia.patnashki;

/*
* это вспомогательный класс для хранения настроек, которые вряд ли будут изменяться пользователем
* */
public class PreferencesOfApplication {
    /**
     * Holds only constants; the private constructor prevents instances.
     */
    private PreferencesOfApplication(){};

    /*
    * это уровни, при наступлении которых выводится подсказка
    * */
    public static final int[] NUM_OF_LEVEL_WHEN_NEED_TIP={1,6};

    /*
    * это число используется для задания скорости анимации фишек
    * */
    public static final int SPEED_ANIM_PER_PIXEL=1;
    //это задержка между кадрами при анимации в миллисекундах
    public static final int DRAW_SLEEP_TIME=25;

    /*
    * константы состояния уровней
    * 4 - уровень закрыт
    * 5 - первый запуск игры
    * */
    public static final int LEVEL_CLOSED=4;
    public static final int FIRST_PLAY=5;

    /*
    * Эти массивы используются для показа правил
    * */
    public static final int[][] FIELD_FOR_RULES={{2,1,7,4},{5,8,10,6},{13,3,0,15},{12,14,9,11}};
    /**
     * Both boards are read as [column][row] and 0 marks the empty cell. RulesSurface copies
     * FIELD_FOR_RULES using this array's dimensions, so the two must stay the same size.
     */
    public static final int[][] IDEAL_FIELD_FOR_RULES={{1,2,3,4},{5,6,7,8},{9,10,11,12},{13,14,15,0}};

    /*
     * Эта константа используется для задания количества стандартных игровых полей
     * на одной страничке listView выбора уровней
     * */
    public static final int MAX_LEVELS_ON_PAGE=9;

    /**
     * This is the four-letter text "null", not a null reference.
     */
    public static final String STANDARD_PHRASE="null";
    public static final String NAME_OF_NUM_CHIPS = "f";

    /*
    * это та максимальная отметка, которую можно набрать в игре
    * */
    public static final int MAX_RATING_OF_LEVELS=1000;
    public static final int MAX_GAME_SCORE=1000;
    /*
     * это коэффициент, на который умножается итоговый счет
     * */
    public static final double COEF_FOR_CARTOON_SCORE=1.5;
    /*
    * количество типов уровней на одной странице
    * */
    public static final int MAX_TYPES_OF_LEVELS_ON_PAGE=3;

    /*
    * максимальное количество уровней в одном ряду
    * */
    public static final int MAX_LEVEL_IN_ROW=3;

    /*
    * очки за каждую фишку
    * */
    public static final int SCORE_PER_CHIP=10;
    /**
     * Launch count at which the rating prompt is due; the stored count stops growing at this
     * value.
     */
    static final int NUM_OF_GAMES_BEFORE_RATE =4;
	/**
	 * Derived: 1000 - 100 = 900.
	 */
	public static final int MAX_SCORE_OF_ACHIEVEMENT =MAX_GAME_SCORE-100;
    public static final int NUM_OF_PRASES=17;
}
