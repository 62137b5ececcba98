package financeiro.gui.cadastros.nfse;


public class FrameCadastroNotaFiscal  {
}
