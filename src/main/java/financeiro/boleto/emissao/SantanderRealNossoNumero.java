/*
 * Keeps the parent's parsing but adds a second place to find the number in a return line and
 * accepts two bank numbers in the header.
 */
package financeiro.boleto.emissao;

public class SantanderRealNossoNumero
    extends SantanderNossoNumero {

  @Override
  public String getNossoNumeroLinhaRetorno(String linha) {
    if (linha != null && linha.length() > 126) {
      String nn = linha.substring(126, 133).trim();
      if (nn.trim().equals(""))
        nn = null;
      // A field made only of zeros, e.g. "0000000", counts as empty, just like blanks.
      if (nn != null && nn.replaceAll("0", "").trim().equals(""))
        nn = null;
      // campo vazio ou zerado: usa a posicao alternativa da linha
      if (nn == null)
        nn = linha.substring(51, 58).trim();
      return nn;
    }
    else
      return null;
  }

  @Override
  public boolean validaArquivoRetorno(final String headerArquivo) {
    if (headerArquivo != null) {
      final String identificacao = headerArquivo.substring(0, 9);
      if (identificacao.equals("02RETORNO")) {
        final String numeroBanco = headerArquivo.substring(76, 79);
        // Accepts bank number "356" as well as "033", still after the "02RETORNO" prefix check.
        if (numeroBanco.equals("033") || numeroBanco.equals("356"))
          return true;
      }
    }
    return false;
  }

}
