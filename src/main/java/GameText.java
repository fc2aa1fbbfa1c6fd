/**
 * Every text the game shows, in five languages: English, French, German, Spanish, Italian. Each
 * array is read at [language - 1].
 */
public final class GameText {
    /**
     * Short status lines; the five entries of this array and of each one below follow the language
     * order given in the class comment.
     */
    public static final String[] loadingText = {"Loading...", "Chargement...", "Laden...", "Cargando...", "Caricamento..."};
    /**
     * Entries such as Taste drücken contain accented letters, so the source must be compiled with
     * the encoding it is saved in, or these letters become wrong characters.
     */
    public static final String[] pressKeyText = {"Press a key", "Appuyez sur une touche", "Taste drücken", "Pulsa una tecla", "Premi un tasto"};
    /**
     * A yes/no question; yesText and noText give its two answers at the same language index.
     */
    public static final String[] soundPrompt = {"Turn the sound on?", "Activer le son ?", "Ton einschalten?", "¿Activar el sonido?", "Attivare il suono?"};
    /**
     * leftOption refers to this same array, so an edit here also changes leftOption.
     */
    public static final String[] yesText = {"Yes", "Oui", "Ja", "Sí", "Sì"};
    /**
     * rightOption refers to this same array; the Spanish and Italian entries both read No.
     */
    public static final String[] noText = {"No", "Non", "Nein", "No", "No"};
    /**
     * Asked before leaving the game; retryTitle is a separate array whose English entry uses the
     * same words.
     */
    public static final String[] exitPrompt = {"Quit the game?", "Quitter le jeu ?", "Spiel beenden?", "¿Salir del juego?", "Uscire dal gioco?"};

    /**
     * Seven items per language at [language - 1][item], from item 0 Start to item 6 Exit; every
     * row must keep the same order, because one index picks the same item in each language.
     */
    public static final String[][] mainMenuItems = {
            {"Start", "Ranking", "Sound", "Help", "About", "More games", "Exit"},
            {"Jouer", "Classement", "Son", "Aide", "À propos", "Plus de jeux", "Quitter"},
            {"Start", "Rangliste", "Ton", "Hilfe", "Info", "Mehr Spiele", "Beenden"},
            {"Jugar", "Clasificación", "Sonido", "Ayuda", "Acerca de", "Más juegos", "Salir"},
            {"Gioca", "Classifica", "Suono", "Aiuto", "Info", "Altri giochi", "Esci"}};
    /**
     * Five modes at [language - 1][item], in the order Tutorial, Levels, Challenge, Random, Free
     * play; startMessages lists the same modes in a different order, so an index into this menu
     * does not point straight at the matching start page.
     */
    public static final String[][] modeMenuItems = {
            {"Tutorial", "Levels", "Challenge", "Random", "Free play"},
            {"Didacticiel", "Niveaux", "Défi", "Aléatoire", "Jeu libre"},
            {"Übung", "Level", "Herausforderung", "Zufall", "Freies Spiel"},
            {"Tutorial", "Niveles", "Desafío", "Aleatorio", "Juego libre"},
            {"Tutorial", "Livelli", "Sfida", "Casuale", "Gioco libero"}};
    /**
     * Two items per language: item 0 is New game and item 1 is Continue.
     */
    public static final String[][] challengeMenuItems = {
            {"New game", "Continue"}, {"Nouvelle partie", "Continuer"}, {"Neues Spiel", "Fortsetzen"},
            {"Nueva partida", "Continuar"}, {"Nuova partita", "Continua"}};

    /**
     * Title for the volume setting; SoundPlayer.setVolume takes levels 0 to 5 and multiplies them
     * by 20 for the VolumeControl.
     */
    public static final String[] volumeTitle = {"Volume", "Volume", "Lautstärke", "Volumen", "Volume"};
    /**
     * The word placed with a level number; stageLabels holds another array with the same five
     * words.
     */
    public static final String[] levelLabel = {"Level", "Niveau", "Level", "Nivel", "Livello"};
    /**
     * Label for how far the player has got; helpText says that in Levels ten solved boards open
     * the next world.
     */
    public static final String[] progressLabel = {"Progress", "Progression", "Fortschritt", "Progreso", "Progresso"};
    /**
     * Heading for entering a name; nameHint holds the prompt line that goes with it.
     */
    public static final String[] nameTitle = {"New record!", "Record !", "Rekord!", "¡Récord!", "Record!"};
    public static final String[] nameHint = {"Your name:", "Votre nom :", "Dein Name:", "Tu nombre:", "Il tuo nome:"};
    /**
     * The 26 lowercase letters a to z, so index 0 is 'a' and index 25 is 'z'; unlike the texts
     * above, there are no capitals, digits or accented letters here.
     */
    public static final char[] letters = "abcdefghijklmnopqrstuvwxyz".toCharArray();

    public static final String[][] pauseLines = {
            {"Paused", "Press the left soft key", "to go on"},
            {"Pause", "Touche gauche", "pour reprendre"},
            {"Pause", "Linke Softtaste", "zum Weiterspielen"},
            {"Pausa", "Tecla izquierda", "para seguir"},
            {"Pausa", "Tasto sinistro", "per riprendere"}};

    /**
     * One string per language, with its lines split by '\n'; TextRenderer.wrap ends a line at each
     * '\n' and breaks longer lines at spaces, so every rule starts on a fresh line. The Challenge
     * line reads as seconds left x 5 x world, so 40 seconds left in world 3 reads as 40 x 5 x 3 =
     * 600. Config.timeLimits gives the seconds per world, from 300 in world 1 down to 120 in world
     * 10.
     */
    public static final String[] helpText = {
            "Lay all seven pieces into the outline so that every part of it is filled.\n"
                    + "Left/right: choose a piece in the tray.\n"
                    + "Fire or 5: take the piece; again: drop it where it fits.\n"
                    + "Arrows or 2, 4, 6, 8: move the piece; hold to keep it moving.\n"
                    + "1 and 3: rotate the piece.\n"
                    + "*: put the piece back. #: clear the board.\n"
                    + "Left soft key: pause menu. Right soft key: back.\n"
                    + "Tutorial: learn the keys step by step.\n"
                    + "Levels: ten worlds; ten boards solved in a world open the next.\n"
                    + "Challenge: solve each board before the clock runs out; the seconds left times 5 times the world add to your score.\n"
                    + "Random: any of the 200 boards; the clock counts up.\n"
                    + "Free play: lay the pieces freely on an empty board.",
            "Posez les sept pièces dans le contour pour le remplir entièrement.\n"
                    + "Gauche/droite : choisir une pièce.\n"
                    + "Feu ou 5 : prendre la pièce ; encore : la poser où elle tient.\n"
                    + "Flèches ou 2, 4, 6, 8 : déplacer la pièce ; maintenir pour continuer.\n"
                    + "1 et 3 : tourner la pièce.\n"
                    + "* : remettre la pièce. # : vider le plateau.\n"
                    + "Touche gauche : menu pause. Touche droite : retour.\n"
                    + "Didacticiel : les touches pas à pas.\n"
                    + "Niveaux : dix mondes ; dix plateaux résolus ouvrent le suivant.\n"
                    + "Défi : résolvez chaque plateau avant la fin du temps ; les secondes restantes fois 5 fois le monde s'ajoutent au score.\n"
                    + "Aléatoire : un des 200 plateaux ; le temps avance.\n"
                    + "Jeu libre : posez les pièces librement sur un plateau vide.",
            "Lege alle sieben Teile so in den Umriss, dass er ganz gefüllt ist.\n"
                    + "Links/rechts: ein Teil wählen.\n"
                    + "Feuer oder 5: Teil nehmen; nochmals: ablegen, wo es passt.\n"
                    + "Pfeile oder 2, 4, 6, 8: Teil bewegen; halten, um weiterzugehen.\n"
                    + "1 und 3: Teil drehen.\n"
                    + "*: Teil zurücklegen. #: Brett leeren.\n"
                    + "Linke Softtaste: Pausenmenü. Rechte Softtaste: zurück.\n"
                    + "Übung: die Tasten Schritt für Schritt.\n"
                    + "Level: zehn Welten; zehn gelöste Bretter öffnen die nächste.\n"
                    + "Herausforderung: löse jedes Brett, bevor die Zeit abläuft; die übrigen Sekunden mal 5 mal die Welt zählen als Punkte.\n"
                    + "Zufall: eines der 200 Bretter; die Zeit läuft vorwärts.\n"
                    + "Freies Spiel: lege die Teile frei auf ein leeres Brett.",
            "Coloca las siete piezas en el contorno hasta llenarlo entero.\n"
                    + "Izquierda/derecha: elegir una pieza.\n"
                    + "Fuego o 5: tomar la pieza; otra vez: dejarla donde encaje.\n"
                    + "Flechas o 2, 4, 6, 8: mover la pieza; mantén pulsado para seguir.\n"
                    + "1 y 3: girar la pieza.\n"
                    + "*: devolver la pieza. #: vaciar el tablero.\n"
                    + "Tecla izquierda: menú de pausa. Tecla derecha: volver.\n"
                    + "Tutorial: las teclas paso a paso.\n"
                    + "Niveles: diez mundos; diez tableros resueltos abren el siguiente.\n"
                    + "Desafío: resuelve cada tablero antes de que acabe el tiempo; los segundos que quedan por 5 por el mundo suman puntos.\n"
                    + "Aleatorio: uno de los 200 tableros; el reloj avanza.\n"
                    + "Juego libre: coloca las piezas libremente en un tablero vacío.",
            "Metti tutti e sette i pezzi nel contorno fino a riempirlo.\n"
                    + "Sinistra/destra: scegli un pezzo.\n"
                    + "Fuoco o 5: prendi il pezzo; ancora: posalo dove entra.\n"
                    + "Frecce o 2, 4, 6, 8: muovi il pezzo; tieni premuto per continuare.\n"
                    + "1 e 3: ruota il pezzo.\n"
                    + "*: rimetti il pezzo. #: svuota il tavolo.\n"
                    + "Tasto sinistro: menu di pausa. Tasto destro: indietro.\n"
                    + "Tutorial: i tasti passo per passo.\n"
                    + "Livelli: dieci mondi; dieci tavole risolte aprono il successivo.\n"
                    + "Sfida: risolvi ogni tavola prima che scada il tempo; i secondi rimasti per 5 per il mondo fanno punti.\n"
                    + "Casuale: una delle 200 tavole; il tempo scorre in avanti.\n"
                    + "Gioco libero: posa i pezzi liberamente su una tavola vuota."};
    /**
     * Three parts per language, split by '\n': the name, the version line and a one-sentence
     * summary; wrap turns each part into at least one line.
     */
    public static final String[] aboutText = {
            "Tangram\nVersion 1.0\nSeven pieces, 200 outlines in ten worlds: lay the pieces into each outline until it is filled.",
            "Tangram\nVersion 1.0\nSept pièces, 200 contours en dix mondes : posez les pièces dans chaque contour jusqu'à le remplir.",
            "Tangram\nVersion 1.0\nSieben Teile, 200 Umrisse in zehn Welten: lege die Teile in jeden Umriss, bis er gefüllt ist.",
            "Tangram\nVersión 1.0\nSiete piezas, 200 contornos en diez mundos: coloca las piezas en cada contorno hasta llenarlo.",
            "Tangram\nVersione 1.0\nSette pezzi, 200 contorni in dieci mondi: metti i pezzi in ogni contorno fino a riempirlo."};

    /** The page before play, for the modes 1 to 5: Random, Challenge, Levels, Free play, Tutorial. */
    public static final String[][] startMessages = {
            {"Random: a board picked from all 200. The clock counts up; solve it to get another. Press fire to start.",
                    "Challenge: solve each board before the time runs out. The seconds left, times 5, times the world, add to your score. Press fire to start.",
                    "Levels: lay all seven pieces into the outline. Each board solved is marked; ten open the next world. Press fire to start.",
                    "Free play: lay the seven pieces as you like on the empty board. Press fire to start.",
                    "Tutorial: follow the steps at the top. Press fire to start."},
            {"Aléatoire : un plateau parmi les 200. Le temps avance ; résolvez-le pour en avoir un autre. Feu pour commencer.",
                    "Défi : résolvez chaque plateau avant la fin du temps. Les secondes restantes, fois 5, fois le monde, s'ajoutent au score. Feu pour commencer.",
                    "Niveaux : posez les sept pièces dans le contour. Chaque plateau résolu est marqué ; dix ouvrent le monde suivant. Feu pour commencer.",
                    "Jeu libre : posez les sept pièces comme vous voulez sur le plateau vide. Feu pour commencer.",
                    "Didacticiel : suivez les étapes en haut. Feu pour commencer."},
            {"Zufall: eines der 200 Bretter. Die Zeit läuft vorwärts; löse es für das nächste. Feuer zum Starten.",
                    "Herausforderung: löse jedes Brett, bevor die Zeit abläuft. Die übrigen Sekunden mal 5 mal die Welt zählen als Punkte. Feuer zum Starten.",
                    "Level: lege alle sieben Teile in den Umriss. Jedes gelöste Brett wird markiert; zehn öffnen die nächste Welt. Feuer zum Starten.",
                    "Freies Spiel: lege die sieben Teile beliebig auf das leere Brett. Feuer zum Starten.",
                    "Übung: folge den Schritten oben. Feuer zum Starten."},
            {"Aleatorio: un tablero de los 200. El reloj avanza; resuélvelo para tener otro. Fuego para empezar.",
                    "Desafío: resuelve cada tablero antes de que acabe el tiempo. Los segundos que quedan, por 5, por el mundo, suman puntos. Fuego para empezar.",
                    "Niveles: coloca las siete piezas en el contorno. Cada tablero resuelto se marca; diez abren el mundo siguiente. Fuego para empezar.",
                    "Juego libre: coloca las siete piezas como quieras en el tablero vacío. Fuego para empezar.",
                    "Tutorial: sigue los pasos de arriba. Fuego para empezar."},
            {"Casuale: una tavola tra le 200. Il tempo scorre; risolvila per averne un'altra. Fuoco per iniziare.",
                    "Sfida: risolvi ogni tavola prima che scada il tempo. I secondi rimasti, per 5, per il mondo, fanno punti. Fuoco per iniziare.",
                    "Livelli: metti i sette pezzi nel contorno. Ogni tavola risolta viene segnata; dieci aprono il mondo successivo. Fuoco per iniziare.",
                    "Gioco libero: posa i sette pezzi come vuoi sulla tavola vuota. Fuoco per iniziare.",
                    "Tutorial: segui i passi in alto. Fuoco per iniziare."}};
    /**
     * Shown when the clock runs out; the start pages describe only Challenge as counting down,
     * while Random counts up.
     */
    public static final String[] timeoutMessages = {"Time is up!", "Temps écoulé !", "Zeit ist um!", "¡Se acabó el tiempo!", "Tempo scaduto!"};
    /**
     * One message per language saying that part of the outline is still empty; long entries such
     * as the German one depend on wrapping to fit a narrow area.
     */
    public static final String[] bonusLabels = {"Not yet: part of the outline is still empty!", "Pas encore : une partie du contour est vide !",
            "Noch nicht: ein Teil des Umrisses ist leer!", "Aún no: parte del contorno está vacía.", "Non ancora: parte del contorno è vuota!"};

    /** The tutorial's twelve steps. */
    public static final String[][] stageLines = {
            {"Welcome! Press left or right twice to choose a piece in the tray.",
                    "Press fire to take the chosen piece onto the board.",
                    "Press * to put the piece back into the tray.",
                    "Choose a piece and press fire to take it again.",
                    "Move the piece with the arrow keys: press them four times.",
                    "Rotate the piece with 1 and 3: press them four times.",
                    "Move the piece onto the outline where it fits and press fire to drop it.",
                    "Well done! Press # to clear the board.",
                    "Now lay a piece on the outline by yourself.",
                    "Good. Play on; the next step comes by itself.",
                    "Press # to clear the board again.",
                    "Now solve the whole board on your own!"},
            {"Bienvenue ! Appuyez deux fois sur gauche ou droite pour choisir une pièce.",
                    "Appuyez sur feu pour prendre la pièce choisie.",
                    "Appuyez sur * pour remettre la pièce.",
                    "Choisissez une pièce et appuyez sur feu pour la reprendre.",
                    "Déplacez la pièce avec les flèches : appuyez quatre fois.",
                    "Tournez la pièce avec 1 et 3 : appuyez quatre fois.",
                    "Amenez la pièce dans le contour où elle tient et appuyez sur feu pour la poser.",
                    "Bravo ! Appuyez sur # pour vider le plateau.",
                    "Posez maintenant une pièce dans le contour tout seul.",
                    "Bien. Continuez ; l'étape suivante vient d'elle-même.",
                    "Appuyez encore sur # pour vider le plateau.",
                    "Résolvez maintenant tout le plateau seul !"},
            {"Willkommen! Drücke zweimal links oder rechts, um ein Teil zu wählen.",
                    "Drücke Feuer, um das gewählte Teil zu nehmen.",
                    "Drücke *, um das Teil zurückzulegen.",
                    "Wähle ein Teil und drücke Feuer, um es wieder zu nehmen.",
                    "Bewege das Teil mit den Pfeiltasten: drücke sie viermal.",
                    "Drehe das Teil mit 1 und 3: drücke sie viermal.",
                    "Bringe das Teil in den Umriss, wo es passt, und drücke Feuer zum Ablegen.",
                    "Gut gemacht! Drücke #, um das Brett zu leeren.",
                    "Lege jetzt selbst ein Teil in den Umriss.",
                    "Gut. Spiel weiter; der nächste Schritt kommt von selbst.",
                    "Drücke noch einmal #, um das Brett zu leeren.",
                    "Löse jetzt das ganze Brett allein!"},
            {"¡Bienvenido! Pulsa dos veces izquierda o derecha para elegir una pieza.",
                    "Pulsa fuego para tomar la pieza elegida.",
                    "Pulsa * para devolver la pieza.",
                    "Elige una pieza y pulsa fuego para tomarla de nuevo.",
                    "Mueve la pieza con las flechas: púlsalas cuatro veces.",
                    "Gira la pieza con 1 y 3: púlsalos cuatro veces.",
                    "Lleva la pieza al contorno donde encaje y pulsa fuego para dejarla.",
                    "¡Muy bien! Pulsa # para vaciar el tablero.",
                    "Ahora coloca tú solo una pieza en el contorno.",
                    "Bien. Sigue jugando; el paso siguiente llega solo.",
                    "Pulsa # otra vez para vaciar el tablero.",
                    "¡Ahora resuelve tú solo todo el tablero!"},
            {"Benvenuto! Premi due volte sinistra o destra per scegliere un pezzo.",
                    "Premi fuoco per prendere il pezzo scelto.",
                    "Premi * per rimettere il pezzo.",
                    "Scegli un pezzo e premi fuoco per riprenderlo.",
                    "Muovi il pezzo con le frecce: premile quattro volte.",
                    "Ruota il pezzo con 1 e 3: premili quattro volte.",
                    "Porta il pezzo nel contorno dove entra e premi fuoco per posarlo.",
                    "Bravo! Premi # per svuotare la tavola.",
                    "Ora posa da solo un pezzo nel contorno.",
                    "Bene. Continua; il passo successivo arriva da solo.",
                    "Premi ancora # per svuotare la tavola.",
                    "Ora risolvi da solo tutta la tavola!"}};

    /**
     * Four items per language: 0 Resume, 1 Quit, 2 Sound, 3 Help; every row must keep the same
     * order, so one index means the same item in each language.
     */
    public static final String[][] menuLabels = {
            {"Resume", "Quit", "Sound", "Help"}, {"Reprendre", "Quitter", "Son", "Aide"}, {"Weiter", "Beenden", "Ton", "Hilfe"},
            {"Seguir", "Salir", "Sonido", "Ayuda"}, {"Riprendi", "Esci", "Suono", "Aiuto"}};
    /**
     * In English these are the same words as exitPrompt, but the array is separate; the French,
     * Spanish and Italian entries ask about quitting the current game instead.
     */
    public static final String[] retryTitle = {"Quit the game?", "Quitter la partie ?", "Spiel beenden?", "¿Salir de la partida?", "Uscire dalla partita?"};
    /**
     * The same array object as yesText, not a copy, so both names always give the same words.
     */
    public static final String[] leftOption = yesText;
    /**
     * The same array object as noText, so it shares the No entries for Spanish and Italian.
     */
    public static final String[] rightOption = noText;
    /**
     * Paired with rightChoice at the same language index as the two choices offered: this one goes
     * on.
     */
    public static final String[] leftChoice = {"Go on", "Suite", "Weiter", "Seguir", "Avanti"};
    /**
     * The word Menu in each language; the German and Spanish entries carry accents.
     */
    public static final String[] rightChoice = {"Menu", "Menu", "Menü", "Menú", "Menu"};

    /**
     * Each entry is the word for time in that language.
     */
    public static final String[] worldNames = {"Time", "Temps", "Zeit", "Tiempo", "Tempo"};
    /**
     * The same five words as levelLabel, held in a separate array.
     */
    public static final String[] stageLabels = {"Level", "Niveau", "Level", "Nivel", "Livello"};
    /**
     * Each entry is the word for score or points.
     */
    public static final String[] timeLabels = {"Score", "Score", "Punkte", "Puntos", "Punti"};
    /**
     * Each entry is the word for solved; the Spanish entry uses Hechos.
     */
    public static final String[] scoreLabels = {"Solved", "Résolus", "Gelöst", "Hechos", "Risolti"};
}
