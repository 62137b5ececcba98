/*
 * Same as SicoobPRNossoNumero, except that the nosso número is read from characters 70-76, one
 * digit fewer.
 */
package financeiro.boleto.remessa;

public class SicoobPRNossoNumeroMartinLutherMIG extends SicoobPRNossoNumero {

  @Override
  public String getNossoNumeroLinhaRetorno(String linha) {
    if (validaLinha(linha)) {
      if (linha != null && linha.length()>320) return new Integer(linha.substring(70, 77)).toString(); else return null;
    }
    else return null;
  }
  
}
