/*
 * Declares an empty class with no fields, constructors or methods.
 */
package financeiro.gui.cadastros.skyline;

public class FrameCadastroSkylineConta {

}
